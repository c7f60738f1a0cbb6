/*
 * Lets callers ask for scrolls through three action slots that a layout fills in. Until a slot is
 * set, or after ScrollControllerDisposer clears it, the matching call returns null and does
 * nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
public class NativeLayoutScrollController {
    internal var scrollToAction: ((Int, Boolean) -> Unit)? = null
    internal var scrollToTopAction: (() -> Unit)? = null
    internal var scrollToBottomAction: (() -> Unit)? = null

    /**
     * Negative offsets are clamped first, so scrollTo(-5) asks for offset 0.
     */
    public fun scrollTo(y: Int, smooth: Boolean = true): Unit? =
        scrollToAction?.invoke(y.coerceAtLeast(0), smooth)

    public fun scrollToTop(): Unit? =
        scrollToTopAction?.invoke()

    public fun scrollToBottom(): Unit? =
        scrollToBottomAction?.invoke()
}
