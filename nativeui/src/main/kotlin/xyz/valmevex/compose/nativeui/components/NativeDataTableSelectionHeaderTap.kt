/*
 * Toggles an open flag when a primary-button press and release land on the selection header. It
 * handles one gesture per call and listens in the Initial pass.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.isPrimaryPressed

internal suspend fun AwaitPointerEventScope.selectionHeaderTap(
  open: MutableState<Boolean>,
) {
  val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
  // A non-primary button ends the gesture here without consuming the event or toggling.
  if (!currentEvent.buttons.isPrimaryPressed) return
  val wasOpen = open.value
  down.consume()
  // If the gesture is cancelled, the flag keeps its old value.
  val up = waitForUpOrCancellation(pass = PointerEventPass.Initial) ?: return
  up.consume()
  open.value = !wasOpen
}
