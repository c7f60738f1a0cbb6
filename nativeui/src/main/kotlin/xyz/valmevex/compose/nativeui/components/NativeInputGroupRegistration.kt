/*
 * Serves as the DisposableEffect result that removes an input's key from its input group on
 * disposal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * 输入分组注册资源。
 * 未开启分组时直接传入 null，不维护额外状态。
 */
internal class NativeInputGroupRegistration(
    private val inputGroupContext: NativeInputGroupContext?,
    private val inputGroupItemKey: Any
) : DisposableEffectResult {
    override fun dispose() {
        // With a null context this does nothing.
        inputGroupContext?.unregister(inputGroupItemKey)
    }
}
