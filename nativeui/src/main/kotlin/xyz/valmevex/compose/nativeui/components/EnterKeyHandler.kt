/*
 * Handles key events for the inner text input. The caller's onKeyDown or onKeyUp is asked first,
 * and a true result from it ends handling. Otherwise, on key down, Escape while passively
 * activated clears both states and refocuses the wrapper, and a key accepted by
 * nativeInputIsEnterKey triggers onEnter.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Key handler for the inner text input: reports Enter via [onEnter] and leaves passive activation on Escape. */
internal class EnterKeyHandler(
    private val onKeyDown: ((Key) -> Boolean)?,
    private val passivelyActivated: Boolean,
    private val wrapperFocusRequester: FocusRequester,
    private val onEnter: (() -> Unit)?,
    private val onKeyUp: ((Key) -> Boolean)?,
    private val pendingInnerFocus: MutableState<Boolean>,
    private val passivelyActivatedState: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = when (event.type) {
        KeyEventType.KeyDown -> when {
            onKeyDown?.invoke(event.key) == true -> true
            // Escape is taken only while passivelyActivated is true. Otherwise it falls through to
            // the Enter check and normally returns false.
            passivelyActivated && event.key == Key.Escape -> {
                pendingInnerFocus.value = false
                passivelyActivatedState.value = false
                wrapperFocusRequester.requestFocus()
                true
            }
            nativeInputIsEnterKey(event.key) -> {
                // Returning false after onEnter leaves the event unconsumed, so the field's own
                // Enter handling still runs. A null onEnter does nothing.
                onEnter?.invoke()
                false
            }
            else -> false
        }
        KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) ?: false
        else -> false
    }
}
