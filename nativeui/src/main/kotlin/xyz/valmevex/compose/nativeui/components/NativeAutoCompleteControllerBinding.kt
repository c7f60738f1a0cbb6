package xyz.valmevex.compose.nativeui.components

/**
 * 自动补全输入框控制绑定, 外部通过此可控制输入框焦点和失焦行为
 *
 * / The auto-complete controller binding. External programs can control focus and blur behavior of the auto-complete input.
 *
 * @property inputController [NativeInputController] 控制器
 * @property disabled 输入框是否被禁用
 */
class NativeAutoCompleteControllerBinding {
    /**
     * Null until bound; focus and blur do nothing while unset.
     */
    var inputController: NativeInputController? = null
    var disabled = false

    /**
     * 手动聚焦文本框, 若输入框已被禁用状态, 将不会进行操作
     *
     * / Manual focus on the text box; if the input is disabled, no action will be taken.
     */
    fun focus() {
        if (!disabled) {
            inputController?.focus()
        }
    }

    /**
     * 手动取消聚焦文本框
     *
     * / Manual blurs the text box
     */
    fun blur() {
        // Unlike focus, blur ignores disabled, so a disabled input can still lose focus.
        inputController?.blur()
    }
}
