/*
 * On dispose, clears the item controller's validate, restore-validation and
 * label-width-invalidation actions. Each is cleared only while it is still the instance this
 * disposer recorded.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

// 与 NativeFormControllerDisposer 对称：只清除自己登记到 item controller 上的动作。
private class NativeFormItemControllerDisposer(
    private val controller: NativeFormItemController?,
    private val installedItemValidateAction: NativeFormValidateAction?,
    private val installedItemRestoreValidationAction: NativeFormRestoreValidationAction?,
    private val installedItemInvalidateLabelWidthAction: NativeFormInvalidateLabelWidthAction?
) : DisposableEffectResult {
    override fun dispose() {
        // Actions are compared by reference, so one installed afterwards by another effect is left
        // in place. A null controller turns each assignment into a no-op.
        if (controller?.validateAction === installedItemValidateAction) controller?.validateAction = null
        if (controller?.restoreValidationAction === installedItemRestoreValidationAction) {
            controller?.restoreValidationAction = null
        }
        if (controller?.invalidateLabelWidthAction === installedItemInvalidateLabelWidthAction) {
            controller?.invalidateLabelWidthAction = null
        }
    }
}
