/*
 * Renders the table's summary row. It emits one NativeDataTableCell per resolved column, filled
 * from the summary cell with the same key, and a custom Layout measures each cell at exactly its
 * column width and the row height. X positions are running sums of the column widths, remapped by
 * nativeDataTableFixedPlacedX for fixed columns and horizontal scroll. Placement order comes from
 * NativeDataTableBodyRowComparator, and the z-index comes from each column's fixed setting. The
 * measure policy relies on the content emitting one measurable per column, in column order.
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Summary row: lays out one cell per column, measures and places each cell,
// and sizes the row to the sum of the column widths.
@Composable
internal fun <T> NativeDataTableSummaryRow(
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
) {
    // With duplicate keys, the last summary cell wins. A column with no matching cell gets null
    // and renders empty text.
    val summaryByKey = remember(summaryCells) { summaryCells.associateBy { it.key } }
    val density = LocalDensity.current
    // Row width is the sum of the column widths in Dp, so columns of 80dp and 120dp give a 200dp
    // row.
    val totalWidth = columns.fold(0.dp) { width, column -> width + column.width }
    Layout(
        content = {
            columns.forEachIndexed { index, resolved ->
                val column = resolved.column
                val cell = summaryByKey[column.key]
                // The cell's shadow is computed against shadowViewportWidthPx, while placement
                // below uses viewportWidthPx. The last column is flagged so the cell can draw its
                // final edge differently.
                NativeDataTableCell(
                    column.type,
                    resolved.width,
                    height,
                    tokens,
                    size,
                    cell?.align ?: column.align,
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
                    NativeDataTableSummaryCellContent(cell, tokens, size, column)
                }
            }
        },
        modifier =
            Modifier
                .width(totalWidth)
                .height(height)
                .background(tokens.summaryColor),
        measurePolicy =
            remember(
                columns,
                density,
                height,
                totalWidth,
                horizontalScrollPx,
                viewportWidthPx,
                fixedMetrics,
            ) {
                // summaryCells is not a key here, because cell content is handled by the content
                // lambda. The policy is rebuilt only when columns, geometry, scroll or fixed
                // metrics change.
                MeasurePolicy { measurables, constraints ->
                val placements = mutableListOf<NativeDataTableCellPlacement>()
                val placeables = measurables.mapIndexed { index, measurable ->
                    val spec = columns[index]
                    // Each width is rounded on its own, but x is the Dp sum of earlier widths
                    // rounded once, so rounding error does not build up. At density 1 with 10.4dp
                    // columns, each cell is 10px wide and the third starts at 21, not 20.
                    val columnWidth = with(density) { spec.width.roundToPx() }
                    val x = with(density) {
                        columns.take(index).fold(0.dp) { width, previous -> width + previous.width }.roundToPx()
                    }
                    placements += NativeDataTableCellPlacement(spec.column.key, x, columnWidth, spec.column.fixed)
                    // Negative sizes are clamped to 0 before Constraints.fixed, which would reject
                    // them.
                    measurable.measure(
                        Constraints.fixed(
                            width = columnWidth.coerceAtLeast(0),
                            height = with(density) { height.roundToPx() }.coerceAtLeast(0),
                        ),
                    )
                }
                // The layout size is the rounded total width by the row height, independent of the
                // incoming constraints.
                val layoutWidth = with(density) { totalWidth.roundToPx() }
                val layoutHeight = with(density) { height.roundToPx() }
                layout(layoutWidth, layoutHeight) {
                    // Cells are placed in comparator order, and the zIndex from fixed decides
                    // which cell draws on top. The y position is always 0, and placeRelative
                    // mirrors x in right-to-left layouts.
                    placeables.indices.sortedWith(NativeDataTableBodyRowComparator(placements)).forEach { index ->
                        val placement = placements[index]
                        placeables[index].placeRelative(
                            x = nativeDataTableFixedPlacedX(
                                placement.fixed,
                                placement.columnKey,
                                placement.x,
                                horizontalScrollPx,
                                viewportWidthPx,
                                placement.width,
                                fixedMetrics,
                            ),
                            y = 0,
                            zIndex = nativeDataTableFixedZIndex(placement.fixed),
                        )
                    }
                }
            }
            },
    )
}
