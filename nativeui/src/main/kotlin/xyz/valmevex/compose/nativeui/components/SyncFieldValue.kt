/*
 * Copies an external string into the field state and keeps the selection through
 * nativeTextFieldValueWithPreservedSelection.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal fun syncFieldValue(value: String, fieldValue: MutableState<TextFieldValue>) {
  // When the text is equal, the write is skipped and the current selection stays unchanged.
  if (fieldValue.value.text != value) {
    fieldValue.value = nativeTextFieldValueWithPreservedSelection(fieldValue.value, value)
  }
}
