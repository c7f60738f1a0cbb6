/*
 * Inner text input key handler built from the same parameters as EnterKeyHandler and following the
 * same rules. A true result from onKeyDown or onKeyUp claims the event. Unclaimed key downs are
 * checked for Escape, then for Enter via nativeInputIsEnterKey.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Second key handler for the inner text input, with the same Enter and Escape handling. */
internal class SecondEnterKeyHandler(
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
            // Consumed only while passivelyActivated. Clearing pendingInnerFocus stops a pending
            // move into the inner field, and focus returns to the wrapper.
            passivelyActivated && event.key == Key.Escape -> {
                pendingInnerFocus.value = false
                passivelyActivatedState.value = false
                wrapperFocusRequester.requestFocus()
                true
            }
            nativeInputIsEnterKey(event.key) -> {
                onEnter?.invoke()
                // False keeps the event unconsumed so the text field still receives Enter after
                // onEnter runs.
                false
            }
            else -> false
        }
        // Key up returns onKeyUp's answer, or false when no callback is given.
        KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) ?: false
        else -> false
    }
}
