/*
 * Renders a data table's summary row as a custom Layout with one cell per visible column. Summary
 * cells are looked up by column key, and visible columns keep their index in the full column list.
 * The measure policy gives each child exactly its column's width and the row height. It places
 * each child at the column's offset in the full table, adjusted for fixed columns by the
 * horizontal scroll and viewport width. Fixed cells are placed above scrolling ones.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Summary row: one cell per visible column, each measured to its column width and placed at its
// column offset, with fixed columns shifted by the horizontal scroll and drawn above the others.
@Composable
private fun <T> NativeDataTableSummaryRow(
    columns: List<NativeDataTableResolvedColumn<T>>,
    summaryCells: List<NativeDataTableSummaryCell>,
    height: Dp,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    singleLine: Boolean,
    drawBottom: Boolean,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    shadowViewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    visibleColumnIndices: Set<Int>?,
) {
    // If two summary cells share a key, the later one wins; a column with no summary cell gets
    // null from this map.
    val cells = remember(summaryCells) { summaryCells.associateBy { it.key } }
    val density = LocalDensity.current
    // Sums every column, hidden ones included, so the row always spans the full table width even
    // when only some cells are rendered.
    val totalWidth = columns.fold(0.dp) { acc, column -> acc + column.width }
    val renderedColumns = remember(columns, visibleColumnIndices) {
        // Keeps the original index with each column because offsets, shadows and the last-column
        // check use positions in the full list. For example, five columns with visible set {1, 3}
        // give [(1, c1), (3, c3)], and a null set keeps all five.
        columns.mapIndexedNotNull { index, column ->
            if (visibleColumnIndices == null || visibleColumnIndices.contains(index)) {
                index to column
            } else {
                null
            }
        }
    }
    Layout(
        modifier = Modifier
            .width(totalWidth)
            .height(height)
            .background(tokens.summaryColor),
        measurePolicy = remember(
            renderedColumns,
            density,
            columns,
            height,
            totalWidth,
            horizontalScrollPx,
            viewportWidthPx,
            fixedMetrics,
        ) {
            object : MeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints,
                ): MeasureResult {
                    val placements = mutableListOf<NativeDataTableCellPlacement>()
                    // Relies on content emitting one measurable per rendered column in the same
                    // order, so measurable i pairs with renderedColumns[i].
                    val placeables = measurables.mapIndexed { index, measurable ->
                        val (columnIndex, column) = renderedColumns[index]
                        val columnWidth = column.width
                        val columnWidthPx = with(density) { columnWidth.roundToPx() }
                        // Offset of the column: sum of the widths of all columns before it.
                        val x = with(density) {
                            // Hidden columns still count, so a visible column keeps its table
                            // position. With widths 100, 80 and 120 dp, column 2 starts at 180 dp
                            // before rounding to pixels.
                            columns.take(columnIndex).fold(0.dp) { acc, value ->
                                acc + value.width
                            }.roundToPx()
                        }
                        placements += NativeDataTableCellPlacement(
                            columnKey = column.column.key,
                            x = x,
                            width = columnWidthPx,
                            fixed = column.column.fixed,
                        )
                        // Fixed constraints ignore the incoming constraints. The coercion keeps
                        // negative pixel sizes out of Constraints.fixed, which rejects them.
                        measurable.measure(
                            Constraints.fixed(
                                width = columnWidthPx.coerceAtLeast(0),
                                height = with(density) { height.roundToPx() }.coerceAtLeast(0),
                            ),
                        )
                    }
                    val totalWidthPx = with(density) { totalWidth.roundToPx() }
                    return layout(totalWidthPx, with(density) { height.roundToPx() }) {
                        // Sorting by z index places scrolling cells before fixed ones. sortedBy is
                        // stable, so cells with the same z index keep column order.
                        placeables.indices
                            .sortedBy { index -> nativeDataTableFixedZIndex(placements[index].fixed) }
                            .forEach { index ->
                                val placement = placements[index]
                                // The x passed here is the result of nativeDataTableFixedPlacedX,
                                // given the column's offset, width, key, the scroll, viewport
                                // width and fixed metrics; y is always 0, and placeRelative
                                // mirrors x in right-to-left layouts.
                                placeRelative(
                                    placeables[index],
                                    nativeDataTableFixedPlacedX(
                                        placement.fixed,
                                        placement.columnKey,
                                        placement.x,
                                        horizontalScrollPx,
                                        viewportWidthPx,
                                        placement.width,
                                        fixedMetrics,
                                    ),
                                    0,
                                    zIndex = nativeDataTableFixedZIndex(placement.fixed),
                                )
                            }
                    }
                }
            }
        },
        content = {
            renderedColumns.forEach { (index, resolved) ->
                val column = resolved.column
                // A null summary makes the cell fall back to the column's own alignment, and null
                // is still passed on to summaryRowCellContent.
                val summary = cells[column.key]
                // The shadow uses shadowViewportWidthPx, unlike placement, which uses
                // viewportWidthPx. The last-column flag compares the original index with the full
                // list, so if the table's last column is hidden, no rendered cell gets the flag.
                NativeDataTableCell(
                    column.type,
                    resolved.width,
                    height,
                    tokens,
                    size,
                    summary?.align ?: column.align,
                    tokens.summaryColor,
                    nativeDataTableFixedShadow(
                        columns,
                        index,
                        horizontalScrollPx,
                        shadowViewportWidthPx,
                        fixedMetrics,
                    ),
                    index == columns.lastIndex,
                    singleLine,
                    drawBottom,
                ) {
                    summaryRowCellContent(summary, tokens, size, column)
                }
            }
        },
    )
}
