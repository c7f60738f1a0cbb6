/*
 * Writes only when the stored text differs from displayValue, so repeated calls with the same
 * value leave cursor and selection untouched.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Synchronizes the current [displayValue] into the text field state.
 * Uses the correct representation based on [multiline].
 */
internal fun syncDisplayValue(
    multiline: Boolean,
    displayValue: String,
    multilineState: TextFieldState,
    lastAcceptedMultilineText: MutableState<String>,
    syncingMultilineState: MutableState<Boolean>,
    fieldValue: MutableState<TextFieldValue>,
) {
    if (multiline) {
        // Recorded even when no edit follows, so after any multiline call it equals displayValue.
        lastAcceptedMultilineText.value = displayValue
        if (multilineState.text.toString() != displayValue) {
            // Set before the edit and not cleared here, so observers of the state can tell this
            // change came from syncing rather than typing.
            syncingMultilineState.value = true
            multilineState.edit {
                replace(0, length, displayValue)
                // The whole text is replaced and the cursor goes to the end; for "abc" the
                // selection becomes 3.
                selection = TextRange(displayValue.length)
            }
        }
    } else if (fieldValue.value.text != displayValue) {
        fieldValue.value = nativeTextFieldValueWithPreservedSelection(fieldValue.value, displayValue)
    }
}
