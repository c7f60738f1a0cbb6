/*
 * Runs one press-and-release cycle for the selection header in the Initial pass.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.isPrimaryPressed

// Toggles the selection header menu on a primary-button tap, consuming the events before children see them.
suspend fun AwaitPointerEventScope.selectionHeaderGesture(open: MutableState<Boolean>) {
    // With requireUnconsumed = false, a press is caught even if another handler has already
    // consumed it.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    if (!currentEvent.buttons.isPrimaryPressed) return
    // Read when the press starts, so any change to open before the release is overwritten.
    val wasOpen = open.value
    down.consume()
    // A cancelled gesture gives null and leaves open unchanged.
    val up = waitForUpOrCancellation(pass = PointerEventPass.Initial) ?: return
    up.consume()
    open.value = !wasOpen
}
