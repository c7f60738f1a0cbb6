/*
 * Fires the focus-change, focus and blur callbacks and the form-field triggers when the focused
 * flag differs from the last recorded one. A blur also clears passive activation.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal suspend fun applyFocusChange(
  focused: Boolean,
  onFocusChange: ((Boolean) -> Unit)?,
  onFocus: (() -> Unit)?,
  formFieldState: NativeFormFieldState,
  passivelyActivated: Boolean,
  onBlur: (() -> Unit)?,
  lastFocusState: MutableState<Boolean?>,
  passivelyActivatedState: MutableState<Boolean>,
) {
  val previousFocus = lastFocusState.value
  lastFocusState.value = focused
  // The first call has no prior value, so it only records the state.
  if (previousFocus != null && previousFocus != focused) {
    onFocusChange?.invoke(focused)
    if (focused) {
      onFocus?.invoke()
      formFieldState.triggerFocus()
    } else {
      if (passivelyActivated) {
        passivelyActivatedState.value = false
      }
      onBlur?.invoke()
      formFieldState.triggerBlur()
    }
  }
}
