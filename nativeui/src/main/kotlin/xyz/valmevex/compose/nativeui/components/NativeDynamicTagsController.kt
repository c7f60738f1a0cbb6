/*
 * Passes activate and deactivate calls to actions set internally; while an action is null, the
 * matching call does nothing and returns null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * 动态标签内部激活控制器。
 *
 * 用于从外部激活或取消标签的内联输入。
 */
@Stable
class NativeDynamicTagsController {
    internal var activateAction: (() -> Unit)? = null
    internal var deactivateAction: (() -> Unit)? = null

    fun activate(): Unit? = activateAction?.invoke()

    fun deactivate(): Unit? = deactivateAction?.invoke()
}
