/*
 * Uninstalling clears the shared image bridge only if it still holds this handle's state.
 */
package xyz.valmevex.compose.nativeui.components

class NativeAndroidImageHandle internal constructor(
    private val state: NativeAndroidImageBridgeState,
) {
    fun uninstall() {
        if (nativeAndroidImageBridge === state) {
            nativeAndroidImageBridge = null
        }
    }
}
