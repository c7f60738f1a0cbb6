/*
 * Lets the installer detach its notification bridge from the shared global.
 */
package xyz.valmevex.compose.nativeui.components

class NativeAndroidSystemNotificationHandle internal constructor(
    private val state: NativeAndroidSystemNotificationBridgeState,
) {
    fun uninstall() {
        // The identity check keeps a bridge installed later from being cleared.
        if (nativeAndroidSystemNotificationBridge === state) {
            nativeAndroidSystemNotificationBridge = null
        }
    }
}
