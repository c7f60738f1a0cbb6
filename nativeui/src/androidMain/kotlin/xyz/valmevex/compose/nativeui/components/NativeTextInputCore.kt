/*
 * Builds a TextFieldValue for new text and keeps the old selection clamped to the new length. When
 * asked, and only if the text changed, it moves the cursor to the end instead.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

fun TextRange.coerceIn(minimumValue: Int, maximumValue: Int): TextRange {
    return TextRange(
        start = start.coerceIn(minimumValue, maximumValue),
        end = end.coerceIn(minimumValue, maximumValue),
    )
}

fun nativeTextFieldValueWithPreservedSelection(
    current: TextFieldValue,
    text: String,
    preferEndWhenCurrentTextDiffers: Boolean = false,
): TextFieldValue {
    val preservedSelection = if (preferEndWhenCurrentTextDiffers && current.text != text) {
        TextRange(text.length)
    } else {
        // Example: selection 3..8 on new text of length 5 becomes 3..5.
        current.selection.coerceIn(0, text.length)
    }
    return TextFieldValue(text = text, selection = preservedSelection)
}
