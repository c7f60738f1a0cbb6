/*
 * Handles keys for a wrapper that is passively activated while its inner input is not yet active;
 * in any other state every event returns false. Enter or NumPad Enter sets pendingInnerFocus and
 * the activated state to true. Escape clears both and refocuses the wrapper, and each of these
 * consumes the event. onKeyDown may claim a key before either case, and key up goes only to
 * onKeyUp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class PassivelyActivatedKeyHandler(
    private val passivelyActivated: Boolean,
    private val inputActivated: Boolean,
    private val onKeyDown: ((Key) -> Boolean)?,
    private val wrapperFocusRequester: FocusRequester,
    private val onKeyUp: ((Key) -> Boolean)?,
    private val pendingInnerFocus: MutableState<Boolean>,
    private val passivelyActivatedState: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (!passivelyActivated || inputActivated) return false
        return when (event.type) {
            KeyEventType.KeyDown -> {
                if (onKeyDown?.invoke(event.key) == true) return true
                when (event.key) {
                    Key.Enter, Key.NumPadEnter -> {
                        pendingInnerFocus.value = true
                        passivelyActivatedState.value = true
                        // Only the two flags change for Enter; unlike Escape, no focus request is
                        // made here.
                        true
                    }

                    Key.Escape -> {
                        pendingInnerFocus.value = false
                        passivelyActivatedState.value = false
                        wrapperFocusRequester.requestFocus()
                        true
                    }

                    else -> false
                }
            }

            KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) == true
            else -> false
        }
    }
}
