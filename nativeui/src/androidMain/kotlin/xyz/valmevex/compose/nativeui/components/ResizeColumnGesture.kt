/*
 * Runs a drag loop on a column's resize handle while the primary button is held. Each move adds to
 * a running drag total, clamps startWidth plus that total to the column limits, and sends it to
 * resizeDraft and onColumnResize with false. On release resizing is cleared; a drag reports the
 * final width with true, and a plain click restores resizeDraft to latestWidth.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

private suspend fun PointerInputScope.resizeColumnGesture(
    latestMeasuredWidthPx: State<Int>,
    latestWidth: State<Dp>,
    density: Density,
    column: NativeDataTableColumn,
    onColumnResize: (NativeDataTableColumn, Dp, Boolean) -> Unit,
    resizeDraft: MutableState<Dp>,
    resizing: MutableState<Boolean>,
) {
    awaitEachGesture {
        // The Initial pass with requireUnconsumed = false lets the handle see presses that other
        // handlers have already consumed.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        if (!currentEvent.buttons.isPrimaryPressed) return@awaitEachGesture
        down.consume()
        val startWidth =
            latestMeasuredWidthPx.value.takeIf { it > 0 }?.let { with(density) { it.toDp() } } ?: latestWidth.value
        var totalDragPx = 0f
        var moved = false
        resizeDraft.value = startWidth
        resizing.value = true
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // If the original pointer id is gone, the first change is used.
            val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.firstOrNull()
            if (change == null || change.changedToUpIgnoreConsumed() || !event.buttons.isPrimaryPressed) break
            val deltaPx = change.position.x - change.previousPosition.x
            if (deltaPx != 0f) {
                totalDragPx += deltaPx
                moved = true
                // Adding the total drag to the fixed start width lets a drag past a limit and back
                // recover exactly.
                val next = nativeDataTableLimitColumnWidth(startWidth + with(density) { totalDragPx.toDp() }, column.minWidth, column.maxWidth)
                resizeDraft.value = next
                onColumnResize(column, next, false)
            }
            change.consume()
        }
        resizing.value = false
        if (moved) {
            onColumnResize(column, resizeDraft.value, true)
        } else {
            resizeDraft.value = latestWidth.value
        }
    }
}
