/*
 * Derives pixel metrics and selection state from its inputs, then stacks the header rows, an
 * optional top or bottom summary row and the row body into one column whose width is the sum of
 * the column widths. Column widths, fixed-column indices and the visible column window are
 * remembered so they recompute only when their keys change. The body and summary always get the
 * column window, and the header gets it only when virtualScrollHeader is set. Selection keys come
 * from rows that the selection column does not disable, and the header's select-all and special
 * options report through onCheckedChange. When maxHeight is given, the body sits in a
 * height-bounded box, and if virtual scrolling is off that box has its own vertical scroll and
 * scrollbar.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out the data table surface: sizes the columns and rows, works out the selection
// and key sets, and places the header rows, the body and the optional summary row.
@Composable
private fun <T> NativeDataTableSurface_a7QHMzM(
    columns: List<NativeDataTableResolvedColumn<T>>,
    headerRows: List<List<NativeDataTableHeaderCellInfo<T>>>,
    rows: List<NativeDataTableDisplayRow<T>>,
    allRows: List<NativeDataTableDisplayRow<T>>,
    rowKey: (T) -> Any?,
    size: NativeSize,
    tokens: NativeDataTableTokens,
    bordered: Boolean,
    bottomBordered: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    striped: Boolean,
    sortStates: List<NativeDataTableSortState>,
    filterState: Map<Any, List<Any>>,
    checkedKeys: Set<Any>,
    selectionMode: NativeDataTableSelectionMode,
    expandedKeys: Set<Any>,
    children: (T) -> List<T>?,
    indent: Dp,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    minHeight: Dp?,
    maxHeight: Dp?,
    virtualScroll: Boolean,
    virtualScrollX: Boolean,
    virtualScrollHeader: Boolean,
    headerHeight: Dp?,
    minRowHeight: Dp?,
    heightForRow: ((T, Int) -> Dp?)?,
    verticalScrollState: ScrollState,
    virtualLazyListState: LazyListState,
    virtualRowOffsets: List<Int>,
    summaryCells: List<NativeDataTableSummaryCell>,
    summaryPlacement: NativeDataTableSummaryPlacement,
    empty: @Composable (() -> Unit),
    renderCell: @Composable (NativeDataTableCellScope<T>.() -> Unit),
    renderExpandIcon: @Composable (NativeDataTableExpandIconScope<T>.() -> Unit),
    rowProps: (T, Int) -> NativeDataTableRowProps<T>,
    rowModifier: (T, Int) -> Modifier,
    loading: Boolean,
    stickyExpandedRows: Boolean,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    onVirtualScrollChange: (Int) -> Unit,
    onSortChange: (Any, NativeDataTableSortState) -> Unit,
    onFilterChange: (Any, List<Any>) -> Unit,
    onCheckedChange: (Set<Any>, T?, NativeDataTableCheckAction) -> Unit,
    onExpandedChange: (Set<Any>) -> Unit,
    onLoad: ((T) -> Unit)?,
    onColumnResize: (NativeDataTableColumn<T>, Dp, Boolean) -> Unit,
    onRowClick: ((T) -> Unit)?,
) {
        // minRowHeight overrides the token height for this size, and the header falls back to that
        // row height when headerHeight is null.
        val rowHeight = minRowHeight ?: tokens.rowHeight(size)
        val headerRowHeight = headerHeight ?: rowHeight
        val density = LocalDensity.current
        // Keyed on density because roundToPx depends on it; index i in the result matches
        // columns[i].
        val columnWidthsPx = remember(columns, density) {
            columns.map { with(density) { it.width.roundToPx() } }
        }
        // Holds the positions, not the columns, of every column whose fixed value is non-null;
        // these positions are passed to the window helper.
        val fixedColumnIndices = remember(columns) {
            columns.mapIndexedNotNull { index, column ->
                if (column.column.fixed != null) index else null
            }.toSet()
        }
        // Keyed on horizontalScrollPx, so the window is recomputed on every horizontal scroll. A
        // null result means no column windowing, and consumers then get no window.
        val virtualColumnIndices = remember(
            columnWidthsPx,
            fixedColumnIndices,
            horizontalScrollPx,
            viewportWidthPx,
            virtualScrollX,
        ) {
            if (virtualScrollX) {
                nativeDataTableVirtualColumnIndices(
                    columnWidthsPx,
                    fixedColumnIndices,
                    horizontalScrollPx,
                    viewportWidthPx,
                )
            } else {
                null
            }
        }
        // With virtualScrollHeader off, the header receives null while the body and summary still
        // receive the window.
        val headerVirtualColumnIndices = if (virtualScrollHeader) virtualColumnIndices else null
        // Only the first Selection-type column is consulted; when there is none, no row counts as
        // disabled.
        val selectionColumn = remember(columns) { columns.firstOrNull { it.column.type == NativeDataTableColumnType.Selection }?.column }
        val selectablePageRows = remember(rows, selectionColumn) {
            // The check `!= true` keeps a row when there is no selection column, when it has no
            // disabled predicate, or when the predicate returns false; only an explicit true drops
            // the row.
            rows.filter { row -> selectionColumn?.disabled?.invoke(row.row) != true }
        }
        // The all-rows set feeds the special selection options, while the page set drives
        // select-all and the header checkbox state.
        val selectableAllRows = remember(allRows, selectionColumn) {
            allRows.filter { row -> selectionColumn?.disabled?.invoke(row.row) != true }
        }
        val pageSelectionKeys = remember(selectablePageRows) { selectablePageRows.map { it.key }.toSet() }
        val allSelectionKeys = remember(selectableAllRows) { selectableAllRows.map { it.key }.toSet() }
        // The intersection ignores checked keys from other pages or disabled rows. Example: page
        // keys {1,2,3} and checked {2,3,9} give {2,3}, so allSelected is false and indeterminate
        // is true.
        val selectedPageKeys = remember(pageSelectionKeys, checkedKeys) { pageSelectionKeys.intersect(checkedKeys) }
        // If the page has no selectable rows, allSelected and indeterminate are both false.
        val allSelected = pageSelectionKeys.isNotEmpty() && selectedPageKeys.size == pageSelectionKeys.size
        val indeterminate = selectedPageKeys.isNotEmpty() && !allSelected
        val totalWidth = columns.fold(0.dp) { width, column -> width + column.width }
        // Keeps the vertical scrollbar at the visible right edge while the table is scrolled horizontally.
        val verticalScrollbarOffsetPx = horizontalScrollPx + viewportWidthPx - with(density) { totalWidth.roundToPx() }
        // Sums only the displayed rows, not allRows. Each row height comes from heightForRow,
        // falling back to rowHeight, and is rounded before adding. Example: three rows of 40dp at
        // density 2 give 240px.
        val bodyContentHeightPx = remember(rows, rowHeight, heightForRow, density) {
            rows.fold(0) { sum, row ->
                with(density) {
                    sum + nativeDataTableResolvedRowHeight(
                        heightForRow?.invoke(row.row, row.rowIndex),
                        rowHeight,
                    ).roundToPx()
                }
            }
        }
        // An unspecified or infinite maxHeight becomes null here, so only a real pixel cap reaches
        // the width helper.
        val maxBodyHeightPx = maxHeight
            ?.takeIf { it.isSpecified && it.value.isFinite() }
            ?.let { with(density) { it.roundToPx() } }
        // The scrollbar width plus a 4dp gap, in pixels.
        val verticalScrollbarWidthPx = with(density) { (NativeThemeDefaults.semantic.scrollbar.width + 4.dp).roundToPx() }
        // The helper gets the body height, the cap and the scrollbar width next to the content
        // width. Its result, alongside the raw viewportWidthPx, goes to the header, summary and
        // body for fixed-column placement.
        val fixedMeasuredViewportWidthPx = nativeDataTableFixedViewportWidthPx(
            viewportWidthPx = viewportWidthPx,
            contentWidthPx = fixedMetrics.contentWidthPx,
            bodyContentHeightPx = bodyContentHeightPx,
            maxBodyHeightPx = maxBodyHeightPx,
            verticalScrollbarWidthPx = verticalScrollbarWidthPx,
        )
        // Wrapped in a lambda so the same summary can render above or below the body; it is not
        // rendered for any other placement.
        val renderSummaryRow: @Composable () -> Unit = {
            NativeDataTableSurface_a7QHMzM_lambda_14(
                summaryCells,
                columns,
                rowHeight,
                tokens,
                size,
                singleLine,
                bordered,
                bottomBordered,
                horizontalScrollPx,
                fixedMeasuredViewportWidthPx,
                viewportWidthPx,
                fixedMetrics,
                virtualColumnIndices,
            )
        }
        // Does nothing while loading and passes a null row. It acts only on the current page:
        // uncheck-all removes just the page keys, leaving keys checked on other pages, and
        // check-all adds the page keys to the existing set.
        val toggleSelectAll = {
            if (!loading) {
                if (allSelected) {
                    onCheckedChange(checkedKeys - pageSelectionKeys, null, NativeDataTableCheckAction.UncheckAll)
                } else {
                    onCheckedChange(checkedKeys + pageSelectionKeys, null, NativeDataTableCheckAction.CheckAll)
                }
            }
        }
        // Receives both the all-rows key set and the page rows, so an option can act beyond the
        // current page; the loading flag is forwarded rather than checked here.
        val selectSpecialOption: (NativeDataTableSelectionOption) -> Unit = { option ->
            NativeDataTableSurface_a7QHMzM_lambda_16_1_0(
                loading,
                onCheckedChange,
                checkedKeys,
                allSelectionKeys,
                selectablePageRows,
                option,
            )
        }
        // Built once and invoked from exactly one of the three height branches below, so the body
        // is composed a single time.
        val renderRowStream: @Composable () -> Unit = {
            NativeDataTableSurface_a7QHMzM_lambda_16_2(
                rows,
                totalWidth,
                tokens,
                bordered,
                bottomBordered,
                empty,
                virtualScroll,
                virtualLazyListState,
                virtualRowOffsets,
                onVirtualScrollChange,
                minHeight,
                maxHeight,
                columns,
                heightForRow,
                rowHeight,
                size,
                striped,
                singleLine,
                singleColumn,
                sortStates,
                checkedKeys,
                selectionMode,
                expandedKeys,
                rowKey,
                children,
                indent,
                cascade,
                allowCheckingNotLoaded,
                renderCell,
                renderExpandIcon,
                rowProps,
                rowModifier,
                stickyExpandedRows,
                horizontalScrollPx,
                fixedMeasuredViewportWidthPx,
                viewportWidthPx,
                fixedMetrics,
                virtualColumnIndices,
                loading,
                onCheckedChange,
                onExpandedChange,
                onLoad,
                onRowClick,
                verticalScrollbarOffsetPx,
                virtualScrollX,
            )
        }
        // Repeats the same sum as totalWidth; fixing the column to this width keeps the header,
        // summary and body the same width.
        val renderedTotalWidth = columns.fold(0.dp) { width, column -> width + column.width }
        Column(
            modifier = Modifier.width(renderedTotalWidth),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Gets allSelected and indeterminate for the select-all checkbox, plus the
            // header-specific column window.
            NativeDataTableHeaderRows_zzw4mXY(
                columns,
                headerRows,
                rowHeight,
                headerRowHeight,
                tokens,
                size,
                singleLine,
                sortStates,
                filterState,
                horizontalScrollPx,
                fixedMeasuredViewportWidthPx,
                viewportWidthPx,
                fixedMetrics,
                headerVirtualColumnIndices,
                allSelected,
                indeterminate,
                selectionMode,
                loading,
                onSortChange,
                onFilterChange,
                onColumnResize,
                toggleSelectAll,
                selectSpecialOption,
            )
            // Top placement puts the summary between the header and the body, outside the
            // scrolling area.
            if (summaryPlacement == NativeDataTableSummaryPlacement.Top) {
                renderSummaryRow()
            }
            // The outer box caps the height at maxHeight, with minHeight defaulting to 0dp when
            // absent.
            if (maxHeight != null) {
                Box(
                    modifier = Modifier.heightIn(min = minHeight ?: 0.dp, max = maxHeight),
                ) {
                    // Skips the vertical scroll modifier when virtualScroll is on; in that case
                    // the body receives virtualLazyListState and the offsets instead.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (virtualScroll) Modifier else Modifier.verticalScroll(verticalScrollState)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        renderRowStream()
                    }
                    // The overlay scrollbar exists only for the scrolled body. It is aligned to
                    // the end, then shifted by verticalScrollbarOffsetPx through the offset
                    // helper.
                    if (!virtualScroll) {
                        NativeScrollStateVerticalScrollbar(
                            state = verticalScrollState,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .offset { NativeDataTableSurface_a7QHMzM_lambda_16_3_1_0(verticalScrollbarOffsetPx, this) }
                                .fillMaxHeight(),
                        )
                    }
                }
            } else if (minHeight != null) {
                // With only minHeight set, the body can grow without limit and gets no scroll or
                // scrollbar.
                Box(
                    modifier = Modifier.heightIn(min = minHeight, max = Dp.Unspecified),
                ) {
                    renderRowStream()
                }
            } else {
                // With neither bound set, the body takes its natural height.
                renderRowStream()
            }
            // Bottom placement renders the summary after the body, so it stays outside the bounded
            // scroll box.
            if (summaryPlacement == NativeDataTableSummaryPlacement.Bottom) {
                renderSummaryRow()
            }
        }
}
