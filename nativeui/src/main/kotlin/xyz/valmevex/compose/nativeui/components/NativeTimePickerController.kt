package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/** Imperative controller for the time picker; each call is a no-op until an action is attached. */
@Stable
class NativeTimePickerController {
    /**
     * Internal, so only this module can attach actions.
     */
    internal var focusAction: (() -> Unit)? = null
    internal var blurAction: (() -> Unit)? = null
    internal var openAction: (() -> Unit)? = null
    internal var closeAction: (() -> Unit)? = null

    /**
     * Returns null instead of Unit when no focus action is attached.
     */
    fun focus(): Unit? = focusAction?.invoke()

    fun blur(): Unit? = blurAction?.invoke()

    fun open(): Unit? = openAction?.invoke()

    fun close(): Unit? = closeAction?.invoke()
}
