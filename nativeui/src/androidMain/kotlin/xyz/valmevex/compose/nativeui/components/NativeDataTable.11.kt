/*
 * Holds two pieces of a data table with no calls between them here: a small composable toggle
 * button for expanding a row, and a function that picks which columns a horizontally scrolled
 * table should compose. The column function walks widths left to right, keeping a running start
 * offset and testing each column against a padded visible window.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp

/**
 * Gives a fixed 24dp clickable target with no ripple, and switches to the active color while
 * expanded.
 */
@Composable
private fun NativeDataTableExpandButton(
    expanded: Boolean,
    enabled: Boolean,
    color: Color,
    activeColor: Color,
    onClick: () -> Unit,
) {
    val resolvedColor = if (expanded) activeColor else color
    // Remembered so the same interaction source survives recomposition.
    val source = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(24.dp)
            .pointerHoverIcon(nativeClickablePointerIcon(enabled))
            .clickable(
                interactionSource = source,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(14.dp)) {
            nativeDataTableExpandButtonDraw(enabled, resolvedColor, color, expanded, this)
        }
    }
}

// Returns the indices of columns that intersect the scrolled viewport (widened by the overscan),
// plus all fixed columns. Positions are summed as Long to avoid overflow on very wide tables.
internal fun nativeDataTableVirtualColumnIndices(
    columnWidthsPx: List<Int>,
    fixedColumnIndices: Set<Int>,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    overscanPx: Int = viewportWidthPx / 2,
): Set<Int> {
    if (columnWidthsPx.isEmpty()) return emptySet()
    // Without a positive viewport the visible range is unknown, so every column is returned.
    if (viewportWidthPx <= 0) return columnWidthsPx.indices.toSet()
    val scrollStart = horizontalScrollPx.coerceAtLeast(0).toLong()
    val overscan = overscanPx.coerceAtLeast(0).toLong()
    val visibleStart = (scrollStart - overscan).coerceAtLeast(0L)
    val visibleEnd = scrollStart + viewportWidthPx + overscan
    // A linked set keeps indices in ascending column order.
    val visibleIndices = linkedSetOf<Int>()
    var columnStart = 0L
    columnWidthsPx.forEachIndexed { index, rawWidth ->
        val columnEnd = columnStart + rawWidth.coerceAtLeast(0)
        // The bounds are strict, so a column that only touches an edge is skipped. For example,
        // with widths [100,100,100], scroll 150, viewport 100 and overscan 50, the window is
        // 100..300. That gives {1, 2}, because column 0 ends exactly at 100.
        if (index in fixedColumnIndices || (columnEnd > visibleStart && columnStart < visibleEnd)) {
            visibleIndices += index
        }
        columnStart = columnEnd
    }
    return visibleIndices
}
