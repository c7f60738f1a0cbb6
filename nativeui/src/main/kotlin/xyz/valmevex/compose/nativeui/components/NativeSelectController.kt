package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * NativeSelect 的命令式控制器。
 *
 * 各 action 由组件注册；尚未注册时调用对应方法无操作并返回 `null`。
 */
@Stable
public class NativeSelectController internal constructor() {
    /**
     * Each action stays null until the component registers it; calls made before that do nothing
     * and return null.
     */
    internal var clearAction: (() -> Unit)? = null

    /**
     * focusInput and blurInput reach these same actions through focus and blur.
     */
    internal var focusAction: (() -> Unit)? = null

    internal var blurAction: (() -> Unit)? = null

    internal var openAction: (() -> Unit)? = null

    internal var closeAction: (() -> Unit)? = null

    /** 触发清空。 */
    public fun clear(): Unit? = clearAction?.invoke()

    /** 请求获取焦点。 */
    public fun focus(): Unit? = focusAction?.invoke()

    /** 等价于 [focus] 的别名。 */
    public fun focusInput(): Unit? = focus()

    /** 把焦点移走。 */
    public fun blur(): Unit? = blurAction?.invoke()

    /** 等价于 [blur] 的别名。 */
    public fun blurInput(): Unit? = blur()

    /** 打开 dropdown 面板。 */
    public fun open(): Unit? = openAction?.invoke()

    /** 关闭 dropdown 面板。 */
    public fun close(): Unit? = closeAction?.invoke()
}
