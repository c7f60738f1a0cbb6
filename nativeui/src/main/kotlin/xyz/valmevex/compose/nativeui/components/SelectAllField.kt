package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/** Selects the whole field text once a positive select-all signal arrives. */
internal fun selectAllField(
  selectAllSignal: Int,
  fieldValue: MutableState<TextFieldValue>,
) {
  // A zero or negative signal leaves the field unchanged.
  if (selectAllSignal > 0) {
    val currentText = fieldValue.value.text
    // Only the selection changes; for text "abc" it becomes TextRange(0, 3).
    fieldValue.value = fieldValue.value.copy(selection = TextRange(0, currentText.length))
  }
}
