package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

// Detaches the picker actions from the controller when the effect leaves composition.
internal class NativeColorPickerDisposeEffect(
    private val controller: NativeColorPickerController?,
    private val actions: NativeColorPickerControllerActions,
) : DisposableEffectResult {
    override fun dispose() {
        // With no controller, dispose does nothing; otherwise the same actions instance is
        // uninstalled.
        controller?.let { uninstall(it, actions) }
    }
}
