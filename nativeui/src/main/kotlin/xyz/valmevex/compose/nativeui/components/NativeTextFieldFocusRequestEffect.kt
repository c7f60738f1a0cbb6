/*
 * Moves focus into the inner field when a pending request exists and the field is passively
 * activated, input-activated and enabled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestPendingFocus(
  passivelyActivated: Boolean,
  inputActivated: Boolean,
  resolvedDisabled: Boolean,
  focusRequester: FocusRequester,
  pendingInnerFocus: MutableState<Boolean>,
) {
  if (passivelyActivated && inputActivated && pendingInnerFocus.value && !resolvedDisabled) {
    focusRequester.requestFocus()
    // Cleared so the request runs only once.
    pendingInnerFocus.value = false
  }
}
