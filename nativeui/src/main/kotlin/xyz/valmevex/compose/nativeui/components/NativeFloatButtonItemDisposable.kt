/*
 * Effect result that removes one button's key from its group context when the effect is disposed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * 按钮项的 DisposableEffectResult 实现，用于在组件移除时注销上下文
 */
class NativeFloatButtonItemDisposable internal constructor(
    private val groupContext: NativeFloatButtonGroupContext?,
    private val itemKey: Any,
) : DisposableEffectResult {
    /**
     * With a null context, disposal does nothing.
     */
    override fun dispose() {
        groupContext?.unregister(itemKey)
    }
}
