/*
 * Serves as the DisposableEffect result that removes a button's key from its group on disposal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * 普通按钮组注册资源。
 * 未开启分组时直接传入 null，不维护额外状态。
 */
internal class NativeButtonGroupRegistration(
    private val groupContext: NativeButtonGroupContext?,
    private val groupItemKey: Any
) : DisposableEffectResult {
    /**
     * With a null context this does nothing.
     */
    override fun dispose() {
        groupContext?.unregister(groupItemKey)
    }
}
