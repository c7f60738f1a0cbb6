/*
 * Forwards focus and blur requests to replaceable callbacks, whose defaults do nothing.
 */
package xyz.valmevex.compose.nativeui.components

class NativeMentionControllerBinding {
    var focusTarget: () -> Unit = { }
    var blurTarget: () -> Unit = { }
    var disabled: Boolean = false

    fun focus() {
        if (!disabled) {
            focusTarget()
        }
    }

    /**
     * Runs even while disabled, unlike focus.
     */
    fun blur() {
        blurTarget()
    }
}
