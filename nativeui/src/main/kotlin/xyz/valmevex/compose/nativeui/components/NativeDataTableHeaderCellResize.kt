/*
 * Runs one primary-button press, drag and release on a column header and turns it into column
 * widths. The start width is the measured pixel width converted to Dp, or the latest Dp width when
 * nothing is measured yet. Each horizontal move adds to a running drag total, clamps start plus
 * total to the column limits, stores it in resizeDraft and reports it with false. On release a
 * moved drag reports the draft once more with true, while a plain click restores resizeDraft;
 * resizing is true only while the gesture runs.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

private suspend fun AwaitPointerEventScope.nativeDataTableHeaderCellResize(
    latestMeasuredWidthPx: State<Int>,
    latestWidth: State<Dp>,
    density: Density,
    column: NativeDataTableColumn<*>,
    onColumnResize: (NativeDataTableColumn<*>, Dp, Boolean) -> Unit,
    resizeDraft: MutableState<Dp>,
    resizing: MutableState<Boolean>
) {
    // Initial pass with requireUnconsumed false lets the resize see the press even if it was
    // already consumed.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    if (!currentEvent.buttons.isPrimaryPressed) return

    down.consume()
    val measuredWidthPx = latestMeasuredWidthPx.value
    // For example, 240 px at density 2 gives a 120.dp start.
    val pointerStartWidth = if (measuredWidthPx > 0) {
        with(density) { measuredWidthPx.toDp() }
    } else {
        latestWidth.value
    }
    var totalDragPx = 0f
    var moved = false
    resizeDraft.value = pointerStartWidth
    resizing.value = true
    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        // Prefers the pressing pointer and falls back to the first change if that id is absent.
        val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.firstOrNull()
        if (change == null || change.changedToUpIgnoreConsumed() || !event.buttons.isPrimaryPressed) {
            break
        }

        // Horizontal movement since the previous pointer event.
        val deltaPx = change.position.x - change.previousPosition.x
        if (deltaPx != 0f) {
            // Clamping start plus total, not the current width, lets a drag back undo an
            // overshoot: start 120.dp with min 80.dp, drag -60 gives 80, then +20 gives 120-40 =
            // 80.
            totalDragPx += deltaPx
            moved = true
            val totalDragDp = with(density) { totalDragPx.toDp() }
            val nextWidth = nativeDataTableLimitColumnWidth(
                width = pointerStartWidth + totalDragDp,
                minWidth = column.minWidth,
                maxWidth = column.maxWidth
            )
            resizeDraft.value = nextWidth
            onColumnResize(column, nextWidth, false)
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
