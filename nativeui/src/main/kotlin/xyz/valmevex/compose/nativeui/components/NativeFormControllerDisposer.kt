/*
 * On dispose, clears the controller's validate, restore-validation and label-width-invalidation
 * actions. Each is cleared only if it is still the exact instance this disposer recorded.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

// 只清除自己登记的那一份动作，不擦掉之后新登记到 controller 上的动作。
private class NativeFormControllerDisposer(
    private val controller: NativeFormController?,
    private val installedValidateAction: NativeFormValidateAction?,
    private val installedRestoreValidationAction: NativeFormRestoreValidationAction?,
    private val installedInvalidateLabelWidthAction: NativeFormInvalidateLabelWidthAction?
) : DisposableEffectResult {
    override fun dispose() {
        // The === identity check keeps any action set by a later install. With a null controller,
        // every safe-call assignment does nothing.
        if (controller?.validateAction === installedValidateAction) controller?.validateAction = null
        if (controller?.restoreValidationAction === installedRestoreValidationAction) {
            controller?.restoreValidationAction = null
        }
        if (controller?.invalidateLabelWidthAction === installedInvalidateLabelWidthAction) {
            controller?.invalidateLabelWidthAction = null
        }
    }
}
