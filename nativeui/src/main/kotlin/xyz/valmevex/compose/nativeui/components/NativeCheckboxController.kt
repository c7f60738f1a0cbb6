package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/** Controller for commands on [NativeCheckbox]. */
@Stable
class NativeCheckboxController internal constructor() {
    /**
     * Null while no checkbox is attached, so focus() and blur() then do nothing and return null.
     */
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null

    /** Focuses the checkbox. */
    fun focus(): Unit? = focusAction?.invoke()

    /** Removes focus from the checkbox. */
    fun blur(): Unit? = blurAction?.invoke()
}
