/*
 * Reports a committed edit on blur. Gaining focus snapshots the current text, and losing focus
 * calls onChange and triggerChange only when the text differs from that snapshot.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

internal suspend fun applyInputChange(
  multiline: Boolean,
  multilineState: TextFieldState,
  onChange: ((String) -> Unit)?,
  formFieldState: NativeFormFieldState,
  lastInputFocusState: MutableState<Boolean?>,
  focusedActual: State<Boolean>,
  fieldValue: MutableState<TextFieldValue>,
  focusValueSnapshot: MutableState<String>,
) {
  val previousInputFocus = lastInputFocusState.value
  lastInputFocusState.value = focusedActual.value
  // A null previous value marks the first run, which only records focus.
  if (previousInputFocus != null) {
    if (focusedActual.value) {
      focusValueSnapshot.value = if (multiline) multilineState.text.toString() else fieldValue.value.text
    } else {
      val latestText = if (multiline) multilineState.text.toString() else fieldValue.value.text
      // Example: a snapshot of "ab" and the text "abc" on blur fire onChange("abc").
      if (previousInputFocus && focusValueSnapshot.value != latestText) {
        onChange?.invoke(latestText)
        formFieldState.triggerChange()
      }
    }
  }
}
