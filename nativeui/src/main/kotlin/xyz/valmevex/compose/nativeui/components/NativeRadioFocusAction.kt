/*
 * Wraps a focus requester as a no-argument function that requests focus on each call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.focus.FocusRequester

private class NativeRadioFocusAction(private val focusRequester: FocusRequester) : () -> Unit {
    override fun invoke() {
        focusRequester.requestFocus()
    }
}
