/*
 * Handles key events for a text input. On key down the caller's onKeyDown may claim the key first.
 * In passive mode Escape leaves the input and refocuses the wrapper; otherwise enter keys run
 * onEnter without consuming the event. Key up goes only to onKeyUp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class EnterKeyHandler(
    private val onKeyDown: ((Key) -> Boolean)?,
    private val passivelyActivated: Boolean,
    private val wrapperFocusRequester: FocusRequester,
    private val onEnter: (() -> Unit)?,
    private val onKeyUp: ((Key) -> Boolean)?,
    private val pendingInnerFocus: MutableState<Boolean>,
    private val passivelyActivatedState: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return when (event.type) {
            KeyEventType.KeyDown -> {
                // A true answer from the caller consumes the event before any built-in handling
                // runs.
                if (onKeyDown?.invoke(event.key) == true) return true
                if (passivelyActivated && event.key == Key.Escape) {
                    pendingInnerFocus.value = false
                    passivelyActivatedState.value = false
                    wrapperFocusRequester.requestFocus()
                    return true
                }
                // onEnter runs, but false is still returned, so the input also receives the enter
                // key.
                if (nativeInputIsEnterKey(event.key)) {
                    onEnter?.invoke()
                }
                false
            }

            KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) == true
            else -> false
        }
    }
}
