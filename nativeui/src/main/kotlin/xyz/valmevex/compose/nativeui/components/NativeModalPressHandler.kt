/*
 * Converts each pointer gesture's local down and up positions to window coordinates and passes
 * them to a shared NativeModalPointerState.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

private class NativeModalPressHandler(
    private val state: NativeModalPointerState,
    private val rootPositionInWindow: MutableState<Offset>,
) {
    // Records the window position of each gesture's down and, if not cancelled, its up.
    suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Listening in the Initial pass with requireUnconsumed = false lets the down be seen
            // even when child elements consume it.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // The root offset is read per event, so a root at (10, 40) and a down at (5, 5) record
            // (15, 45).
            state.recordPress(rootPositionInWindow.value + down.position)
            // A null result means the gesture was cancelled, so only the down is recorded.
            waitForUpOrCancellation(PointerEventPass.Initial)?.let { up ->
                state.recordPress(rootPositionInWindow.value + up.position)
            }
        }
    }
}
