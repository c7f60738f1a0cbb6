package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * Dropdown 命令式控制器。
 */
@Stable
class NativeDropdownController {
    // 由 Dropdown 实现注册的动作。
    internal var openAction: (() -> Unit)? = null
    /**
     * While an action is null, the matching call does nothing and returns null.
     */
    internal var closeAction: (() -> Unit)? = null
    internal var toggleAction: (() -> Unit)? = null

    /** 打开 Dropdown。 */
    fun open() = openAction?.invoke()

    /** 关闭 Dropdown。 */
    fun close() = closeAction?.invoke()

    /** 切换 Dropdown。 */
    fun toggle() = toggleAction?.invoke()
}
