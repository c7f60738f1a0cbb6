/*
 * Tears down a registered item when its effect leaves composition. It stops automatic validation,
 * invalidates the item's commit gate, then unregisters the item if a form context exists.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeFormItemRegistrationDisposer(
    private val registeredItem: NativeRegisteredFormItem,
    private val validationCommitGate: NativeFormValidationCommitGate,
    private val formContext: NativeFormContext?
) : DisposableEffectResult {
    override fun dispose() {
        // 先取消自动校验，再使提交闸门失效，晚到的校验结果不再提交。
        registeredItem.automaticValidationJob?.cancel()
        validationCommitGate.invalidate()
        formContext?.unregisterItem?.invoke(registeredItem)
    }
}
