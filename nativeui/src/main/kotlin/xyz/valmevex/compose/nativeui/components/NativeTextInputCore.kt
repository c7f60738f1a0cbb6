/*
 * Rebuilds a TextFieldValue for new text and keeps its selection within the new text's bounds.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Each end is clamped on its own, so a reversed range stays reversed.
 */
fun TextRange.coerceIn(minimumValue: Int, maximumValue: Int): TextRange =
    TextRange(
        start = start.coerceIn(minimumValue, maximumValue),
        end = end.coerceIn(minimumValue, maximumValue),
    )

/**
 * If the flag is set and the text changed, the caret moves to the end. Otherwise the old selection
 * is clamped: (2, 8) on "abcd" becomes (2, 4).
 */
fun nativeTextFieldValueWithPreservedSelection(
    current: TextFieldValue,
    text: String,
    preferEndWhenCurrentTextDiffers: Boolean = false,
): TextFieldValue = TextFieldValue(
    text = text,
    selection = if (preferEndWhenCurrentTextDiffers && current.text != text) {
        TextRange(text.length)
    } else {
        current.selection.coerceIn(0, text.length)
    },
)
