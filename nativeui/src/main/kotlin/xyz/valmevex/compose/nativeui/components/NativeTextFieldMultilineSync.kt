/*
 * For multiline fields only, collects changes to the TextFieldState text through a
 * NativeTextFieldMultilineCollector, which filters and reports them. Collection suspends for as
 * long as the calling coroutine runs.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

internal suspend fun syncMultilineState(
  multiline: Boolean,
  multilineState: TextFieldState,
  resolvedType: NativeInputType,
  effectiveMaxLength: Int?,
  countGraphemes: ((String) -> Int)?,
  allowInput: ((String) -> Boolean)?,
  onValueChange: (String) -> Unit,
  formFieldState: NativeFormFieldState,
  syncingMultiline: MutableState<Boolean>,
  lastAcceptedMultilineText: MutableState<String>,
) {
  // Single-line fields return at once without collecting.
  if (!multiline) return

  snapshotFlow { multilineState.text.toString() }
    .collect(
      NativeTextFieldMultilineCollector<Any?>(
        resolvedType,
        effectiveMaxLength, countGraphemes, allowInput, multilineState, onValueChange,
        formFieldState, syncingMultiline, lastAcceptedMultilineText
      )
    )
}
