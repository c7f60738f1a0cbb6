/*
 * Waits for one primary-button press and release within touch slop, neither consumed, then calls
 * onClick; any failed check returns without calling it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.isPrimaryPressed

internal suspend fun AwaitPointerEventScope.awaitRowClick(onClick: () -> Unit) {
    // The Initial pass with requireUnconsumed false sees the press before children, even if a
    // child consumes it.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // A press without the primary button, such as a secondary click, returns here.
    if (currentEvent.buttons.isPrimaryPressed.not()) return
    // The Final pass lets children handle the release first, and a cancelled gesture returns null.
    val up = waitForUpOrCancellation(pass = PointerEventPass.Final) ?: return
    if (up.changedToUp().not()) return
    // If a child consumed the press or release, the row click is skipped.
    if (down.isConsumed || up.isConsumed) return
    // Only a release within touch slop of the press counts as a click
    if ((down.position - up.position).getDistance() > this.viewConfiguration.touchSlop) return
    onClick()
}
