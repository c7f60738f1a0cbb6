package xyz.valmevex.compose.nativeui.components

/** Removes the installed Android color picker bridge. */
class NativeAndroidColorPickerHandle(
    private val state: NativeAndroidColorPickerBridgeState,
) {
    /** Removes the installed bridge if it still belongs to this handle. */
    fun uninstall() {
        // Identity check: if a newer bridge was installed, this stale handle leaves it alone.
        if (nativeAndroidColorPickerBridge === state) {
            nativeAndroidColorPickerBridge = null
        }
    }
}
