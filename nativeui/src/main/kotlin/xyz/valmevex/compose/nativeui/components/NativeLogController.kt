package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * Programmatic controller for a [NativeLog] — scroll to top or bottom.
 */
@Stable
class NativeLogController {

    /**
     * While null, scrollTo calls are dropped rather than queued for later.
     */
    internal var scrollAction: ((NativeLogScrollOptions) -> Unit)? = null

    /**
     * Scrolls the log to the specified scroll position.
     */
    fun scrollTo(options: NativeLogScrollOptions) {
        scrollAction?.invoke(options)
    }

    /**
     * Sets only top; position stays null in the resulting options.
     */
    fun scrollTo(top: Int, silent: Boolean = false) {
        scrollTo(NativeLogScrollOptions(top = top, silent = silent))
    }

    /**
     * Sets only position; top stays null in the resulting options.
     */
    fun scrollTo(position: NativeLogScrollPosition, silent: Boolean = false) {
        scrollTo(NativeLogScrollOptions(position = position, silent = silent))
    }
}
