/*
 * Focus and blur calls forward to actions set within this module, and do nothing until one is set.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeMentionController {
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null

    fun focus() = focusAction?.invoke()

    fun blur() = blurAction?.invoke()
}
