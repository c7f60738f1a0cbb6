/*
 * Forwards input commands to action slots that code inside this module installs, since only the
 * module can set the slots or construct the controller. Each public method invokes its matching
 * slot. While a slot is null, the call does nothing and returns null instead of Unit, so callers
 * can tell the command was not delivered.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeInputController internal constructor() {
    internal var clearAction: (() -> Unit)? = null
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null
    internal var selectAllAction: (() -> Unit)? = null
    internal var scrollToEndAction: (() -> Unit)? = null
    internal var scrollToTopAction: (() -> Unit)? = null
    internal var scrollToBottomAction: (() -> Unit)? = null

    fun clear(): Unit? = clearAction?.invoke()

    fun focus(): Unit? = focusAction?.invoke()

    fun blur(): Unit? = blurAction?.invoke()

    fun selectAll(): Unit? = selectAllAction?.invoke()

    fun scrollToEnd(): Unit? = scrollToEndAction?.invoke()

    fun scrollToTop(): Unit? = scrollToTopAction?.invoke()

    fun scrollToBottom(): Unit? = scrollToBottomAction?.invoke()
}
