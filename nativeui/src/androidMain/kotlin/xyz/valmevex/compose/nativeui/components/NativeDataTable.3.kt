/*
 * Draws the table's header rows as one custom Layout. It first chooses which rows to render: a
 * single leaf row of the visible columns, a synthesized leaf row when no grouped rows exist, or
 * the given grouped rows. It emits one NativeDataTableHeaderCell per cell, row by row. The measure
 * policy then walks the same rows in the same order and hands each cell to the next measurable in
 * turn. It gives each cell a fixed pixel size and places the cells in ascending x order, with the
 * x position and z-index adjusted for fixed columns.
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
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * 构建 header 行.
 *
 * 1. 每个单元格按覆盖的叶节点列宽测量
 * 2. 高度 = headerRowHeight × 实际渲染的行数
 * 3. 放置时 x 经 nativeDataTableFixedPlacedX 处理固定列, z-index 取 [nativeDataTableFixedZIndex]
 */
@Composable
private fun <T> NativeDataTableHeaderRows(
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
    /** null = 全列显示; 非 null = 仅这些列索引 */
    visibleColumnIndices: Set<Int>?,
    allPageSelected: Boolean,
    somePageSelected: Boolean,
    selectionMode: NativeDataTableSelectionMode,
    loading: Boolean,
    onSortChange: (Any, NativeDataTableSortState) -> Unit,
    onFilterChange: (Any, List<Any>) -> Unit,
    onColumnResize: (NativeDataTableColumn<T>, Dp, Boolean) -> Unit,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit,
) {
    // 叶 cell (leafSpan=1) 宽度按列 key 从 columns 取;
    // visibleColumnIndices 非 null 时过滤掉隐藏列
    val widthByKey = remember(columns) { columns.associate { it.column.key to it.width } }
    // The layout width sums every resolved column, hidden ones included, so the header keeps its
    // full-table width whatever is visible; widths 100, 80 and 60 give 240dp.
    val totalWidth = columns.fold(0.dp) { acc, ResolvedColumn -> acc + ResolvedColumn.width }
    // 预计算叶节点索引 → 起始 x 偏移
    val startByLeafIndex = remember(columns) {
        // Running prefix sum: acc is added before the column's width, so widths 100, 80 and 60
        // yield start offsets [0, 100, 180], indexed by leaf column position.
        buildList { columns.fold(0.dp) { acc, ResolvedColumn -> add(acc); acc + ResolvedColumn.width } }
    }
    // Recomputed only when the columns, grouped rows or visibility set change, so its identity
    // also keys the measure policy below.
    val headerRowsToRender = remember(columns, headerRows, visibleColumnIndices) {
        // A visibility set replaces any grouped rows with one leaf row. Each cell keeps its
        // original index as leafStart, so its x offset stays at its full-table position, and
        // isLast still compares against the last column overall.
        if (visibleColumnIndices != null) {
            // 只保留可见的列
            listOf(
                columns.mapIndexedNotNull { idx, ResolvedColumn ->
                    if (idx in visibleColumnIndices) NativeDataTableHeaderCellInfo(
                        ResolvedColumn.column,
                        idx,
                        1,
                        1,
                        isLeaf = true,
                        isLast = idx == columns.lastIndex
                    ) else null
                }
            )
        } else if (headerRows.isEmpty()) {
            // With no grouping, every column becomes a one-row, one-span leaf cell in column
            // order.
            listOf(columns.mapIndexed { idx, ResolvedColumn ->
                NativeDataTableHeaderCellInfo(
                    ResolvedColumn.column,
                    idx,
                    1,
                    1,
                    isLeaf = true,
                    isLast = idx == columns.lastIndex
                )
            })
        } else headerRows
    }
    val density = LocalDensity.current
    // Rounding the row height once and multiplying the integer keeps the y offsets, the cell
    // heights and the layout height on the same pixel grid.
    val rowHeightPxInt = with(density) { headerRowHeight.roundToPx() }
    // The number of rendered rows sets the height; a cell with rowSpan greater than 1 covers
    // several of them.
    val totalHeight = headerRowHeight * headerRowsToRender.size

    Layout(
        content = {
            headerRowsToRender.forEach { infoRow ->
                infoRow.forEach { info ->
                    val col = info.column
                    // Only leaf cells show sort state and filter values; group cells get none and
                    // also have enableActions turned off.
                    val sortOrder = if (info.isLeaf) {
                        sortStates.firstOrNull { it.columnKey == col.key }?.order
                    } else null
                    val filterValues = if (info.isLeaf) filterState[col.key].orEmpty() else emptyList()
                    // A single-span leaf takes its resolved width by key, or falls back to its
                    // base width. A group cell sums the columns it covers: leafStart 1 with
                    // leafSpan 2 over widths 100, 80, 60 gives 140dp. drop and take clamp, so an
                    // out-of-range span just sums fewer columns.
                    val cellWidth = if (info.isLeaf && info.leafSpan == 1) {
                        widthByKey[col.key]
                            ?: col.resolvedBaseWidth()
                    } else {
                        // 非叶节点 / leafSpan > 1: 宽度 = 覆盖的叶节点宽度之和
                        columns.drop(info.leafStart).take(info.leafSpan).fold(0.dp) { acc, ResolvedColumn -> acc + ResolvedColumn.width }
                    }
                    NativeDataTableHeaderCell(
                        column = col,
                        columnType = col.type,
                        width = cellWidth,
                        height = headerRowHeight * info.rowSpan,
                        tokens = tokens,
                        size = size,
                        isLast = info.isLast,
                        singleLine = singleLine,
                        fixedShadow = nativeDataTableFixedShadow(columns, info.leafStart, horizontalScrollPx, shadowViewportWidthPx, fixedMetrics),
                        sortOrder = sortOrder,
                        filterValues = filterValues,
                        allPageSelected = allPageSelected,
                        somePageSelected = somePageSelected,
                        selectionMode = selectionMode,
                        disabled = loading,
                        enableActions = info.isLeaf,
                        onSortChange = onSortChange,
                        onFilterChange = { key, values -> onFilterChange(key, values.filterNotNull()) },
                        onColumnResize = onColumnResize,
                        onToggleAll = onToggleAll,
                        onSelectionOption = onSelectionOption
                    )
                }
            }
        },
        modifier = Modifier.width(totalWidth).height(totalHeight).background(tokens.thColor),
        measurePolicy = remember(headerRowsToRender, widthByKey, columns, startByLeafIndex, density, rowHeightPxInt, totalWidth, horizontalScrollPx, viewportWidthPx, fixedMetrics) {
            // 整数版 MeasurePolicy: 全程用 density.roundToPx 换算
            MeasurePolicy { measurables, _ ->
                // 各行 cells 的 y 由 rowIndex 决定
                val placeablePlacements = mutableListOf<Pair<Placeable, NativeDataTableHeaderPlacement>>()
                // Running index into measurables; it stays aligned only while this loop visits
                // cells in exactly the order the content lambda emitted them.
                var mIdx = 0
                headerRowsToRender.forEachIndexed { rowIndex, infoRow ->
                    infoRow.forEach { info ->
                        val cellWidth = if (info.isLeaf && info.leafSpan == 1) {
                            // This must match the width used when emitting the cell, or the cell's
                            // layout size and its drawn width disagree.
                            widthByKey[info.column.key] ?: info.column.resolvedBaseWidth()
                        } else {
                            columns.drop(info.leafStart).take(info.leafSpan).fold(0.dp) { acc, ResolvedColumn -> acc + ResolvedColumn.width }
                        }
                        // An unknown leafStart falls back to x = 0 rather than failing.
                        val x = startByLeafIndex.getOrElse(info.leafStart) { 0.dp }
                        val cellWidthPx = with(density) { cellWidth.roundToPx() }
                        val cellHeightPx = rowHeightPxInt * info.rowSpan
                        val measurable = measurables[mIdx++]
                        // Constraints.fixed rejects negative sizes, so rounded widths and heights
                        // are clamped to zero.
                        val placeable = measurable.measure(Constraints.fixed(cellWidthPx.coerceAtLeast(0), cellHeightPx.coerceAtLeast(0)))
                        placeablePlacements += placeable to NativeDataTableHeaderPlacement(
                            columnKey = info.column.key,
                            x = with(density) { x.roundToPx() },
                            y = rowIndex * rowHeightPxInt,
                            width = cellWidthPx,
                            fixed = info.column.fixed,
                        )
                    }
                }

                // The reported size reuses the rounded total width and the integer row height
                // times the rendered row count, matching each cell's y + height.
                layout(with(density) { totalWidth.roundToPx() }, rowHeightPxInt * headerRowsToRender.size) {
                    // Cells are placed in ascending x order. sortedBy is stable, so cells sharing
                    // an x keep their row order, and cells placed later draw above earlier ones
                    // with the same z-index.
                    placeablePlacements.indices.sortedBy { placeablePlacements[it].second.x }.forEach { index ->
                        val (placeable, plc) = placeablePlacements[index]
                        // placeRelative mirrors x in right-to-left layouts. The x comes from the
                        // scroll offset, viewport width, cell width and fixed metrics, and fixed
                        // cells get their own z-index.
                        placeable.placeRelative(
                            x = nativeDataTableFixedPlacedX(plc.fixed, plc.columnKey, plc.x, horizontalScrollPx, viewportWidthPx, plc.width, fixedMetrics),
                            y = plc.y,
                            zIndex = nativeDataTableFixedZIndex(plc.fixed)
                        )
                    }
                }
            }
        },
    )
}
