package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Draws one data row of a native data table: it finds the selection and expand columns,
// works out whether the row is disabled and whether it has a bottom border, draws the body row,
// and draws the expanded row when the key is expanded and the expand column renders content.
@Composable
private fun <T> NativeDataTableBodyBlock(
    columns: List<NativeDataTableResolvedColumn<T>>,
    displayRow: NativeDataTableDisplayRow<T>,
    rowHeight: Dp,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    striped: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    bordered: Boolean,
    bottomBordered: Boolean,
    sortStates: List<NativeDataTableSortState>,
    checkedKeys: Set<Any?>,
    selectionMode: NativeDataTableSelectionMode,
    expandedKeys: Set<Any?>,
    rowKey: ((T) -> Any?)?,
    children: ((T) -> List<T>?)?,
    indent: Dp,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    renderCell: @Composable (NativeDataTableCellScope<T>) -> Unit,
    renderExpandIcon: @Composable (NativeDataTableExpandIconScope<T>) -> Unit,
    rowProps: (T, Int) -> NativeDataTableRowProps<T>?,
    rowModifier: (T, Int) -> Modifier?,
    stickyExpandedRows: Boolean,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    shadowViewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    visibleColumnIndices: Set<Int>,
    allRows: List<NativeDataTableDisplayRow<T>>,
    allowRowSpan: Boolean,
    rowOrdinal: Int,
    rowCount: Int,
    loading: Boolean,
    onCheckedChange: (Set<Any?>, T, NativeDataTableCheckAction) -> Unit,
    onExpandedChange: (Set<Any?>) -> Unit,
    onLoad: (T) -> Unit,
    onRowClick: (T) -> Unit,
) {
    val row = displayRow.row
    val key = displayRow.key
    // Only the first selection column is used, even if several are present.
    val selectionColumn = columns.firstOrNull { it.column.type == NativeDataTableColumnType.Selection }
    // The row counts as disabled only when a selection column exists and its disabled predicate
    // returns true. A missing column or predicate leaves the row enabled.
    val rowDisabled = selectionColumn?.column?.disabled?.invoke(row) == true
    // Last is judged by the row's position in the drawn list, not by its data index. With a
    // rowCount of 5, only ordinal 4 is last.
    val last = rowOrdinal == rowCount - 1
    // The last row only gets a bottom line when the table has no outer border but asks for one.
    val drawBottom = !singleColumn && if (last) !bordered && bottomBordered else true

    NativeDataTableBodyRow(
        columns,
        displayRow,
        rowHeight,
        tokens,
        size,
        striped,
        singleLine,
        singleColumn,
        drawBottom,
        sortStates,
        checkedKeys.contains(key),
        checkedKeys,
        rowDisabled,
        selectionMode,
        expandedKeys.contains(key),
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
        horizontalScrollPx,
        viewportWidthPx,
        shadowViewportWidthPx,
        fixedMetrics,
        visibleColumnIndices,
        allRows,
        allowRowSpan,
        rowOrdinal,
        loading,
        onCheckedChange,
        onExpandedChange,
        onLoad,
        onRowClick,
    )

    val expandColumn = columns.firstOrNull { it.column.type == NativeDataTableColumnType.Expand }
    // Only the first Expand column is consulted. A key in expandedKeys with no such column, or
    // with a null renderExpand, draws no expanded row.
    if (expandedKeys.contains(key) && expandColumn?.column?.renderExpand != null) {
        // The expanded row reuses the body row's drawBottom and takes the data rowIndex rather
        // than the ordinal.
        NativeDataTableExpandedRow(
            columns,
            row,
            displayRow.rowIndex,
            tokens,
            drawBottom,
            stickyExpandedRows,
        )
    }
}
