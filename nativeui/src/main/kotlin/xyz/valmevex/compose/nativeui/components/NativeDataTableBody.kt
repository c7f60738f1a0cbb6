/*
 * Picks one of three body forms from the row list and the virtualScroll flag, and passes the same
 * rendering settings down to every row. The virtual branch hands the rows to addDisplayRows inside
 * a bounded LazyColumn and reports scroll through collectVirtualScroll. The plain branch draws
 * each row as a NativeDataTableBodyBlock with row spans enabled. verticalListState is shared by
 * the lazy list, the scroll effect and the scrollbar, so all three follow one scroll position.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Body of the NativeDataTableSurface content: the empty state, a virtualized
// lazy list with a vertical scrollbar overlay, or a plain column of all rows.
@Composable
internal fun <T> NativeDataTableBody(
    rows: List<NativeDataTableDisplayRow<T>>,
    totalWidth: Dp,
    tokens: NativeDataTableTokens,
    bordered: Boolean,
    bottomBordered: Boolean,
    empty: (@Composable () -> Unit)?,
    virtualScroll: Boolean,
    rowHeight: Dp,
    heightForRow: ((T, Int) -> Dp?)?,
    onVirtualScrollChange: ((Int) -> Unit)?,
    verticalListState: LazyListState,
    rowOffsets: List<Int>,
    minHeight: Dp?,
    maxHeight: Dp?,
    columns: List<NativeDataTableResolvedColumn<T>>,
    size: NativeSize,
    striped: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    sortStates: List<NativeDataTableSortState>,
    checkedKeys: Set<Any>,
    selectionMode: NativeDataTableSelectionMode,
    expandedKeys: Set<Any>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>?,
    indent: Dp,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    renderCell: (@Composable (NativeDataTableCellScope<T>) -> Unit)?,
    renderExpandIcon: (@Composable (NativeDataTableExpandIconScope<T>) -> Unit)?,
    rowProps: ((T, Int) -> NativeDataTableRowProps<T>)?,
    rowModifier: ((T, Int) -> Modifier?)?,
    stickyExpandedRows: Boolean,
    horizontalScrollPx: Int,
    fixedViewportWidthPx: Int,
    viewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    loading: Boolean,
    onCheckedChange: (Set<Any>, T?, NativeDataTableCheckAction) -> Unit,
    onExpandedChange: (Set<Any>) -> Unit,
    onLoad: ((T) -> Unit)?,
    onRowClick: ((T) -> Unit)?,
    verticalScrollbarOffset: Int,
) {
    // With no rows, neither list is built; the empty body receives only the width, border flags
    // and the optional empty slot.
    if (rows.isEmpty()) {
        NativeDataTableEmptyBody(totalWidth, tokens, bordered, bottomBordered, empty)
    } else if (virtualScroll) {
        // The effect restarts whenever the list state or rowOffsets change, so collection always
        // works against the current offsets. A null onVirtualScrollChange makes the forwarding
        // lambda do nothing.
        LaunchedEffect(verticalListState, rowOffsets) {
            collectVirtualScroll(verticalListState, { onVirtualScrollChange?.invoke(it) }, rowOffsets)
        }
        // The lazy list needs a bounded height. minHeight defaults to 0dp and maxHeight to 320dp,
        // so with no maxHeight and 40dp rows about eight rows fit in the viewport.
        Box(modifier = Modifier.heightIn(min = minHeight ?: 0.dp, max = maxHeight ?: 320.dp)) {
            // The scrollbar below reads the same verticalListState, so its thumb tracks this list.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                state = verticalListState,
            ) {
                // The lazy path passes no rowOffsets or row-span inputs to addDisplayRows.
                // fixedViewportWidthPx and viewportWidthPx go in the same order as in the plain
                // branch.
                addDisplayRows(
                    rows,
                    columns,
                    heightForRow,
                    rowHeight,
                    tokens,
                    size,
                    striped,
                    singleLine,
                    singleColumn,
                    bordered,
                    bottomBordered,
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
                    fixedViewportWidthPx,
                    viewportWidthPx,
                    fixedMetrics,
                    loading,
                    onCheckedChange,
                    onExpandedChange,
                    onLoad,
                    onRowClick,
                )
            }
            // The scrollbar is overlaid on the list at the end edge rather than laid out beside
            // it, and is shifted by verticalScrollbarOffset. It is given only the base rowHeight
            // as item size, not per-row heights.
            NativeLazyVerticalScrollbar(
                state = verticalListState,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .scrollbarOffset(verticalScrollbarOffset)
                    .fillMaxHeight(),
                itemSize = rowHeight,
            )
        }
    } else {
        // Without virtualization every row is composed at once, and this branch sets no height
        // cap.
        Column {
            // Each row's height comes from heightForRow(row, rowIndex), resolved against
            // rowHeight. fixedViewportWidthPx becomes the block's viewportWidthPx and
            // viewportWidthPx its shadowViewportWidthPx. The whole list is passed with
            // allowRowSpan true, and the ordinal index and rows.size decide striping and the
            // last-row border.
            rows.forEachIndexed { index, displayRow ->
                NativeDataTableBodyBlock(
                    columns,
                    displayRow,
                    nativeDataTableResolvedRowHeight(heightForRow?.invoke(displayRow.row, displayRow.rowIndex), rowHeight),
                    tokens,
                    size,
                    striped,
                    singleLine,
                    singleColumn,
                    bordered,
                    bottomBordered,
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
                    fixedViewportWidthPx,
                    viewportWidthPx,
                    fixedMetrics,
                    rows,
                    true,
                    index,
                    rows.size,
                    loading,
                    onCheckedChange,
                    onExpandedChange,
                    onLoad,
                    onRowClick,
                )
            }
        }
    }
}
