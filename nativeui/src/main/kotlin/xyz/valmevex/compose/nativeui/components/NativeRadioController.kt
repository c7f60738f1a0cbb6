/*
 * Forwards focus() and blur() to actions that a radio installs; while an action is unset, the call
 * does nothing.
 */
package xyz.valmevex.compose.nativeui.components

class NativeRadioController {
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null

    fun focus() = focusAction?.invoke()

    fun blur() = blurAction?.invoke()
}
