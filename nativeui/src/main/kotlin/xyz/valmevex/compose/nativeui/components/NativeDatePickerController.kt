/*
 * Lets callers focus, blur, open or close a date picker through actions that module code binds
 * into the internal fields.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeDatePickerController {
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null
    internal var openAction: (() -> Unit)? = null
    internal var closeAction: (() -> Unit)? = null

    // Each call returns null when no action is bound yet.
    fun focus() = focusAction?.invoke()

    fun blur() = blurAction?.invoke()

    fun open() = openAction?.invoke()

    fun close() = closeAction?.invoke()
}
