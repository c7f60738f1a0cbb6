/*
 * Turns one pointer gesture on a table row into a click while mirroring Press, Cancel or Release
 * into the interaction source. After Press is emitted, every return path first emits either Cancel
 * or Release. Press, unconsumed up and movement within touch slop are all required before onClick
 * runs.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.foundation.gestures.waitForUpOrCancellation

internal suspend fun AwaitPointerEventScope.awaitNativeDataTableRowClick(
    interactionSource: MutableInteractionSource,
    onClick: () -> Unit,
) {
    // Initial pass with requireUnconsumed = false sees the down even when a child has already
    // consumed it.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    if (!nativeDataTableAcceptsRowPress(
            pointerType = down.type,
            isPrimaryPressed = currentEvent.buttons.isPrimaryPressed,
        )
    ) {
        return
    }
    val press = PressInteraction.Press(down.position)
    interactionSource.tryEmit(press)

    // Final pass lets children handle the up first, so their consumption is visible to the check
    // below; a cancelled gesture yields null.
    val up = waitForUpOrCancellation(PointerEventPass.Final)
    if (up == null || !up.changedToUp() || down.isConsumed || up.isConsumed) {
        interactionSource.tryEmit(PressInteraction.Cancel(press))
        return
    }

    // A release that moved further than the touch slop is a drag, not a click.
    val dragDistance = nativeDataTableDistanceTo(down.position, up.position)
    if (dragDistance > viewConfiguration.touchSlop) {
        interactionSource.tryEmit(PressInteraction.Cancel(press))
        return
    }

    // Release is emitted before onClick, so the press indication ends ahead of the click handler.
    interactionSource.tryEmit(PressInteraction.Release(press))
    onClick()
}
