/*
 * Lets callers drive a color picker from outside: each public method calls the matching internal
 * callback, which module code sets, and does nothing when that callback is unset.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
public class NativeColorPickerController internal constructor() {
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null
    internal var openAction: (() -> Unit)? = null
    internal var closeAction: (() -> Unit)? = null
    internal var clearAction: (() -> Unit)? = null

    /**
     * Returns Unit when the callback ran and null when none was set.
     */
    public fun focus(): Unit? = focusAction?.invoke()

    public fun blur(): Unit? = blurAction?.invoke()

    public fun open(): Unit? = openAction?.invoke()

    public fun close(): Unit? = closeAction?.invoke()

    public fun clear(): Unit? = clearAction?.invoke()
}
