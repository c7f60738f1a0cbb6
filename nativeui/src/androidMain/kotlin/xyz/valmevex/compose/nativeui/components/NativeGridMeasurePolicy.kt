/*
 * Measures grid children and places them in rows of a resolved column count. Each pass does the
 * following in order: resolve columns and gaps from breakpoints; resolve each item's span, offset
 * and suffix, dropping zero-span items; in collapsed mode, pick the items that fit within
 * collapsedRows rows while keeping room for a trailing suffix; and push the resulting overflow
 * flag into the items' state. It then flows the visible items left to right, wrapping into new
 * rows, and reports the total height. layoutShiftDisabled switches off breakpoints, the suffix and
 * collapsing together.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Holds one fixed set of grid settings; NativeGrid builds a new instance whenever any of them
 * changes.
 */
internal class NativeGridMeasurePolicy(
    private val responsive: NativeGridResponsiveMode,
    private val windowWidthDp: Float,
    private val layoutShiftDisabled: Boolean,
    private val colsResponsive: NativeResponsiveInt?,
    private val cols: Int,
    private val xGapResponsive: NativeResponsiveDp?,
    private val xGap: Dp,
    private val yGapResponsive: NativeResponsiveDp?,
    private val yGap: Dp,
    private val collapsed: Boolean,
    private val collapsedRows: Int,
    private val itemResponsive: Boolean,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val containerWidthPx = constraints.maxWidth
        // With no children or no usable width, nothing is measured and the grid reports zero
        // height at its minimum width.
        if (measurables.isEmpty() || containerWidthPx <= 0) {
            return layout(constraints.minWidth, 0) {}
        }

        // Example: 1080 px at density 2.75 is about 392.7 dp, which is the width breakpoints are
        // matched against.
        val containerWidthDp = containerWidthPx / density
        val resolvedWidthDp = nativeGridResponsiveWidthDp(responsive, containerWidthDp, windowWidthDp)
        val enableResponsive = !layoutShiftDisabled
        // The floor of 1 keeps the column division below away from zero or negative counts.
        val resolvedCols = (if (enableResponsive) colsResponsive?.resolve(resolvedWidthDp, cols) ?: cols else cols)
            .coerceAtLeast(1)
        val resolvedXGap = (if (enableResponsive) xGapResponsive?.resolve(resolvedWidthDp, xGap) ?: xGap else xGap)
        val resolvedYGap = (if (enableResponsive) yGapResponsive?.resolve(resolvedWidthDp, yGap) ?: yGap else yGap)
        val xGapPx = resolvedXGap.roundToPx()
        val yGapPx = resolvedYGap.roundToPx()
        // Example: 1000 px, 4 columns and a 10 px gap leave 970 px. Integer division makes each
        // column 242 px, so the column unit is 252. Column 3 starts at 756, and a span-4 item is
        // 4*242+3*10 = 998 px wide.
        val availableWidthPx = (containerWidthPx - xGapPx * (resolvedCols - 1)).coerceAtLeast(0)
        val baseColWidthPx = availableWidthPx / resolvedCols
        val colUnitPx = baseColWidthPx + xGapPx

        data class ResolvedItem(
            val measurable: Measurable,
            val parentData: NativeGridItemData?,
            val index: Int,
            val effectiveSpan: Int,
            val effectiveOffset: Int,
            val effectiveSuffix: Boolean,
        )

        // Items whose effective span is zero or negative are filtered out entirely: they are never
        // measured or placed and never count as hidden.
        val resolvedItems = measurables.mapIndexed { index, measurable ->
            val parentData = measurable.parentData as? NativeGridItemData
            val baseSpan = parentData?.span ?: 1
            val baseOffset = parentData?.offset ?: 0
            ResolvedItem(
                measurable = measurable,
                parentData = parentData,
                index = index,
                effectiveSpan = if (layoutShiftDisabled || !itemResponsive) {
                    baseSpan
                } else {
                    parentData?.spanResponsive?.resolve(resolvedWidthDp, baseSpan) ?: baseSpan
                },
                effectiveOffset = if (layoutShiftDisabled || !itemResponsive) {
                    baseOffset
                } else {
                    parentData?.offsetResponsive?.resolve(resolvedWidthDp, baseOffset) ?: baseOffset
                },
                effectiveSuffix = if (layoutShiftDisabled) {
                    false
                } else {
                    // The suffix flag counts only when parent data exists and says true.
                    parentData?.suffix == true
                },
            )
        }.filter { it.effectiveSpan > 0 }

        // Only the last item can act as the suffix.
        val suffixItem = if (layoutShiftDisabled) {
            null
        } else {
            resolvedItems.lastOrNull()?.takeIf { it.effectiveSuffix }
        }
        // Columns reserved for the suffix while collapsing; 0 when there is no suffix.
        val suffixSpan = suffixItem?.effectiveSpan?.coerceIn(1, resolvedCols) ?: 0

        val visibleIndexes = mutableSetOf<Int>()
        if (!layoutShiftDisabled && collapsed) {
            var collapsedCols = 0
            var reachedLimit = false
            // collapsedCols counts the columns used across rows, including cells skipped by a
            // wrap. Example: 4 columns, 1 row and a span-1 suffix give a limit of 4. Items of span
            // 2 and 2 behave as follows: the first needs 2+0+1 = 3, so it fits; the second needs
            // 2+2+1 = 5, which exceeds 4, so it and every later item are hidden.
            val collapsedMaxFill = collapsedRows.coerceAtLeast(1) * resolvedCols
            resolvedItems.forEach { item ->
                if (!reachedLimit) {
                    // The offset counts toward the width used, clamped to one full row.
                    val totalSpan = (item.effectiveSpan + item.effectiveOffset)
                        .coerceAtMost(resolvedCols)
                        .coerceAtLeast(0)
                    val currentCol = collapsedCols % resolvedCols
                    // Mirrors a wrap during placement by padding the count to the start of the
                    // next row.
                    if (totalSpan + currentCol > resolvedCols) {
                        collapsedCols += resolvedCols - currentCol
                    }
                    if (totalSpan + collapsedCols + suffixSpan > collapsedMaxFill) {
                        reachedLimit = true
                    } else {
                        collapsedCols += totalSpan
                    }
                }
                // The suffix stays visible even after the limit is reached.
                if (!reachedLimit || (suffixItem != null && item.index == suffixItem.index)) {
                    visibleIndexes += item.index
                }
            }
        } else {
            resolvedItems.forEach { visibleIndexes += it.index }
        }

        // True only when some non-suffix item was hidden, which can happen only in collapsed mode.
        val hasOverflow = resolvedItems.any { it.index !in visibleIndexes && !(suffixItem != null && it.index == suffixItem.index) }
        // Every item with parent data receives the same flag. The check avoids writing state when
        // the value is unchanged.
        resolvedItems.forEach { item ->
            item.parentData?.overflowState?.let { state ->
                if (state.value != hasOverflow) {
                    state.value = hasOverflow
                }
            }
        }

        // Children are measured and positioned first; placement happens inside the layout block.
        val placements = mutableListOf<Triple<Placeable, Int, Int>>()
        var column = 0
        var rowTop = 0
        var rowHeight = 0
        var placedAnyItem = false

        // The next row starts below the tallest item of the current row plus the vertical gap.
        fun moveToNextRow() {
            rowTop += rowHeight + yGapPx
            rowHeight = 0
            column = 0
        }

        resolvedItems.forEach { item ->
            if (item.index !in visibleIndexes) {
                return@forEach
            }
            // Example: with 4 columns, a span of 6 becomes 4 and an offset of 5 becomes 3.
            val span = item.effectiveSpan.coerceIn(1, resolvedCols)
            val offset = item.effectiveOffset.coerceIn(0, resolvedCols - 1)
            val isSuffixItem = suffixItem != null && item.index == suffixItem.index

            if (isSuffixItem) {
                // The suffix ignores its offset and right-aligns. It wraps only when the current
                // column is already past its start.
                val startColumn = (resolvedCols - span).coerceAtLeast(0)
                if (column > startColumn) {
                    moveToNextRow()
                }
                column = startColumn
            } else {
                // An item wraps only when its row already holds something. Example: 4 columns, at
                // column 2, offset 1 and span 2 gives 5 > 4, so it wraps and starts at column 1.
                // At column 0, offset 3 and span 2 are clamped to start at column 2.
                if (column > 0 && column + offset + span > resolvedCols) {
                    moveToNextRow()
                }
                val nextColumn = (column + offset).coerceAtMost((resolvedCols - span).coerceAtLeast(0))
                column = nextColumn
            }

            // Width covers the span's columns plus the gaps between them.
            val itemWidthPx = (span * baseColWidthPx + (span - 1).coerceAtLeast(0) * xGapPx)
                .coerceAtLeast(0)
            // Width is fixed exactly, while height may grow up to the grid's maximum height.
            val placeable = item.measurable.measure(
                Constraints(
                    minWidth = itemWidthPx,
                    maxWidth = itemWidthPx,
                    minHeight = 0,
                    maxHeight = constraints.maxHeight,
                ),
            )
            val x = column * colUnitPx
            placements += Triple(placeable, x, rowTop)
            rowHeight = maxOf(rowHeight, placeable.height)
            column += span
            placedAnyItem = true

            // A full row is closed at once, so the next item starts on a fresh row.
            if (column >= resolvedCols) {
                moveToNextRow()
            }
        }

        // If the last row was closed by moveToNextRow, rowTop already includes one trailing gap,
        // which is removed. Otherwise the open row's height is added. The result is clamped to the
        // incoming constraints.
        val finalHeight = when {
            !placedAnyItem -> 0
            column == 0 -> (rowTop - yGapPx).coerceAtLeast(0)
            else -> rowTop + rowHeight
        }.coerceIn(constraints.minHeight, constraints.maxHeight)

        // Width is at least minWidth.
        return layout(
            width = containerWidthPx.coerceAtLeast(constraints.minWidth),
            height = finalHeight,
        ) {
            placements.forEach { (placeable, x, y) ->
                placeable.place(x = x, y = y)
            }
        }
    }
}
