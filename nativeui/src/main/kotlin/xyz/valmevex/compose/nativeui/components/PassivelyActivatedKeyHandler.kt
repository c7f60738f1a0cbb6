/*
 * Handles keys while the input is passively activated but not in edit mode. Enter asks for focus
 * on the inner field and Escape leaves passive activation. Both Boolean flags are fixed
 * constructor values, so the handler reflects the state at the time it was built. The MutableState
 * fields carry its decisions back to the composable that reads them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Key handler active when the input is passively activated but not in text-edit mode. */
internal class PassivelyActivatedKeyHandler(
    private val passivelyActivated: Boolean,
    private val inputActivated: Boolean,
    private val onKeyDown: ((Key) -> Boolean)?,
    private val wrapperFocusRequester: FocusRequester,
    private val onKeyUp: ((Key) -> Boolean)?,
    private val pendingInnerFocus: MutableState<Boolean>,
    private val passivelyActivatedState: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Outside that state every event returns false untouched, and neither onKeyDown nor
        // onKeyUp is consulted.
        if (!passivelyActivated || inputActivated) return false
        return when (event.type) {
            KeyEventType.KeyDown -> when {
                onKeyDown?.invoke(event.key) == true -> true
                // Enter and NumPadEnter are matched directly here and always consumed. Setting
                // pendingInnerFocus signals that the inner field should take focus, while passive
                // activation stays on.
                event.key == Key.Enter || event.key == Key.NumPadEnter -> {
                    pendingInnerFocus.value = true
                    passivelyActivatedState.value = true
                    true
                }
                // Escape is consumed, clears both flags and hands focus back to the wrapper.
                event.key == Key.Escape -> {
                    pendingInnerFocus.value = false
                    passivelyActivatedState.value = false
                    wrapperFocusRequester.requestFocus()
                    true
                }
                else -> false
            }
            KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) ?: false
            else -> false
        }
    }
}
