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

// Detaches the actions from the controller, leaving any that another picker installed later.
private fun uninstall(controller: NativeColorPickerController, actions: NativeColorPickerControllerActions) {
    if (controller.focusAction === actions.focus) controller.focusAction = null
    if (controller.blurAction === actions.blur) controller.blurAction = null
    if (controller.openAction === actions.open) controller.openAction = null
    if (controller.closeAction === actions.close) controller.closeAction = null
    if (controller.clearAction === actions.clear) controller.clearAction = null
}
