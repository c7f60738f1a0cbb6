/*
 * Clears the global upload bridge only while it still holds this handle's state.
 */
package xyz.valmevex.compose.nativeui.components

class NativeAndroidUploadHandle internal constructor(
    private val state: NativeAndroidUploadBridgeState,
) {
    fun uninstall() {
        if (nativeAndroidUploadBridge === state) {
            nativeAndroidUploadBridge = null
        }
    }
}
