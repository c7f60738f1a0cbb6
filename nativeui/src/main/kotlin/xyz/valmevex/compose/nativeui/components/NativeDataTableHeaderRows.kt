/*
 * Builds the header grid from two precomputed tables: each column's width by key, and each leaf
 * column's cumulative left edge. The custom MeasurePolicy pairs measurables with header cell infos
 * by walking the rows in the same order the content block emits NativeDataTableHeaderCell. It
 * records each cell's unscrolled position. When placing, it moves fixed cells through
 * nativeDataTableFixedPlacedX and gives them a z-index from nativeDataTableFixedZIndex. The
 * content block works out each cell's sort order, active filters, width and fixed-column shadow,
 * and hands the table callbacks through unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Lays out the header rows of the data table: measures and places each header cell
// (taking fixed columns into account) and draws the cells row by row.
@Composable
@Suppress("LongParameterList")
internal fun <T> NativeDataTableHeaderRows(
    columns: List<NativeDataTableResolvedColumn<T>>,
    headerRows: List<List<NativeDataTableHeaderCellInfo<T>>>,
    rowHeight: Dp,
    headerRowHeight: Dp,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    singleLine: Boolean,
    sortStates: List<NativeDataTableSortState>,
    filterState: Map<Any, List<Any>>,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    shadowViewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    allPageSelected: Boolean,
    somePageSelected: Boolean,
    selectionMode: NativeDataTableSelectionMode,
    loading: Boolean,
    onSortChange: (Any?, NativeDataTableSortState?) -> Unit,
    onFilterChange: (Any, List<Any>) -> Unit,
    onColumnResize: (NativeDataTableColumn<T>, Dp, Boolean) -> Unit,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit,
) {
    // With no grouped header rows supplied, one row is made with a single leaf cell per column,
    // each spanning one leaf and one row, and only the final column is marked isLast. For example,
    // three columns give one row with leafStart 0, 1 and 2.
    val resolvedHeaderRows = remember(headerRows, columns) {
        if (headerRows.isNotEmpty()) {
            headerRows
        } else {
            listOf(
                columns.mapIndexed { index, resolved ->
                    NativeDataTableHeaderCellInfo(
                        column = resolved.column,
                        leafStart = index,
                        leafSpan = 1,
                        rowSpan = 1,
                        isLeaf = true,
                        isLast = index == columns.lastIndex,
                    )
                },
            )
        }
    }
    // Gives single-leaf cells their resolved width; if two columns shared a key, associate would
    // keep the later one's width.
    val widthByKey = remember(columns) {
        columns.associate { it.column.key to it.width }
    }
    // Holds the left edge of each leaf column, indexed like leafStart; widths 100, 80 and 120 dp
    // give offsets 0, 100 and 180 dp.
    val leafStartOffsets = remember(columns) {
        buildList {
            var currentWidth = 0.dp
            columns.forEach { column ->
                add(currentWidth)
                currentWidth += column.width
            }
        }
    }
    val totalWidth = columns.fold(0.dp) { width, column -> width + column.width }
    val density = LocalDensity.current
    // The row height is rounded to pixels once, so every row's y is an exact multiple of it and
    // rows tile with no rounding gaps.
    val headerRowHeightPx = with(density) { headerRowHeight.roundToPx() }
    // The height counts header rows only; a cell with rowSpan greater than one covers rows already
    // counted here.
    val totalHeaderHeight = headerRowHeight * resolvedHeaderRows.size
    Layout(
        modifier = Modifier
            .width(totalWidth)
            .height(totalHeaderHeight)
            .background(tokens.thColor),
        measurePolicy = remember(resolvedHeaderRows, widthByKey, columns, leafStartOffsets, density, headerRowHeightPx, totalWidth, horizontalScrollPx, viewportWidthPx, fixedMetrics) {
            // The policy captures the values named in its remember keys, so a new policy is
            // created whenever any of them changes, including every horizontal scroll step.
            object : MeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints,
                ): MeasureResult {
                    // placeables and placements are parallel lists; the same index in both
                    // describes the same cell.
                    val placeables = ArrayList<Placeable>()
                    val placements = ArrayList<NativeDataTableHeaderPlacement>()
                    // The measurables must arrive in the same row-then-cell order the content
                    // block emits cells, or each info would be paired with another cell's child.
                    var measurableIndex = 0
                    resolvedHeaderRows.forEachIndexed { rowIndex, headerRow ->
                        headerRow.forEach { info ->
                            val cellWidth = if (info.isLeaf && info.leafSpan == 1) {
                                widthByKey[info.column.key] ?: info.column.resolvedBaseWidth()
                            } else {
                                columns.drop(info.leafStart).take(info.leafSpan).fold(0.dp) { width, column ->
                                    width + column.width
                                }
                            }
                            // A leafStart outside the offsets list places the cell at x 0.
                            val x = leafStartOffsets.getOrElse(info.leafStart) { 0.dp }
                            val widthPx = with(density) { cellWidth.roundToPx() }
                            // A cell spanning two rows gets twice the rounded row height, so it
                            // ends exactly on a row boundary.
                            val heightPx = headerRowHeightPx * info.rowSpan
                            // Fixed constraints make each child fill its slot exactly, and
                            // negative sizes are clamped to zero.
                            val placeable = measurables[measurableIndex++].measure(
                                Constraints.fixed(widthPx.coerceAtLeast(0), heightPx.coerceAtLeast(0)),
                            )
                            placeables += placeable
                            // Only the unscrolled x is stored here; the scroll adjustment for
                            // fixed columns is applied later, during placement.
                            placements += NativeDataTableHeaderPlacement(
                                columnKey = info.column.key,
                                x = with(density) { x.roundToPx() },
                                y = rowIndex * headerRowHeightPx,
                                width = widthPx,
                                fixed = info.column.fixed,
                            )
                        }
                    }
                    // The layout size matches the modifier's width and height, converted to pixels
                    // with the same rounding as the cells.
                    return layout(
                        width = with(density) { totalWidth.roundToPx() },
                        height = headerRowHeightPx * resolvedHeaderRows.size,
                    ) {
                        // Cells are placed in the order the comparator gives over the placements,
                        // not in measurement order. Placement order, together with the z-index,
                        // decides which overlapping cell draws on top while scrolling.
                        placeables.indices.sortedWith(NativeDataTableHeaderRowsComparator(placements)).forEach { index ->
                            val placement = placements[index]
                            // placeRelative mirrors x in right-to-left layouts. The y is the row
                            // index times the row pixel height, so a multi-row cell starts at its
                            // first row.
                            placeables[index].placeRelative(
                                nativeDataTableFixedPlacedX(
                                    fixed = placement.fixed,
                                    columnKey = placement.columnKey,
                                    originalX = placement.x,
                                    horizontalScrollPx = horizontalScrollPx,
                                    viewportWidthPx = viewportWidthPx,
                                    widthPx = placement.width,
                                    fixedMetrics = fixedMetrics,
                                ),
                                placement.y,
                                nativeDataTableFixedZIndex(placement.fixed),
                            )
                        }
                    }
                }
            }
        },
        content = {
        resolvedHeaderRows.forEach { headerRow ->
            headerRow.forEach { info ->
                val column = info.column
                // Only leaf cells show sort and filter state. A group header gets a null order and
                // no filters, and when several sort states match a key the first one wins.
                val sortOrder = if (info.isLeaf) sortStates.firstOrNull { it.columnKey == column.key }?.order else null
                val activeFilters = if (info.isLeaf) {
                    filterState[column.key].orEmpty()
                } else {
                    emptyList()
                }
                // This must match the width formula in the measure pass, because measurement
                // forces that width on the cell regardless of what is passed here.
                val cellWidth = if (info.isLeaf && info.leafSpan == 1) {
                    widthByKey[column.key] ?: column.resolvedBaseWidth()
                } else {
                    columns.drop(info.leafStart).take(info.leafSpan).fold(0.dp) { width, resolved -> width + resolved.width }
                }
                // The shadow uses shadowViewportWidthPx, not the viewportWidthPx used for
                // placement, and is found from the cell's first leaf column.
                NativeDataTableHeaderCell(
                    column,
                    column.type,
                    cellWidth,
                    headerRowHeight * info.rowSpan,
                    tokens,
                    size,
                    info.isLast,
                    singleLine,
                    nativeDataTableFixedShadow(
                        columns = columns,
                        index = info.leafStart,
                        horizontalScrollPx = horizontalScrollPx,
                        viewportWidthPx = shadowViewportWidthPx,
                        fixedMetrics = fixedMetrics,
                    ),
                    sortOrder,
                    activeFilters,
                    allPageSelected,
                    somePageSelected,
                    selectionMode,
                    loading,
                    info.isLeaf,
                    onSortChange,
                    onFilterChange,
                    onColumnResize,
                    onToggleAll,
                    onSelectionOption,
                )
            }
        }
        },
    )
}
