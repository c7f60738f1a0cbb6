/*
 * Draws one display row and the optional expanded content beneath it. It derives the row's
 * disabled flag from the selection column, its checked and expanded flags from key membership, and
 * a shared bottom-border decision. The row and its expanded content then both use that border
 * decision.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Draws one body block of the table: the body row and, when the row is expanded and the
// expand column renders content, the expanded row below it.
@Composable
internal fun <T> NativeDataTableBodyBlock(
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
    viewportWidthPx: Int,
    shadowViewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    allRows: List<NativeDataTableDisplayRow<T>>,
    allowRowSpan: Boolean,
    rowOrdinal: Int,
    rowCount: Int,
    loading: Boolean,
    onCheckedChange: (Set<Any>, T, NativeDataTableCheckAction) -> Unit,
    onExpandedChange: (Set<Any>) -> Unit,
    onLoad: ((T) -> Unit)?,
    onRowClick: ((T) -> Unit)?,
) {
    val row = displayRow.row
    val key = displayRow.key
    // Only the first Selection column counts; with none, the row is never disabled.
    val selectionColumn = columns.firstOrNull { it.column.type == NativeDataTableColumnType.Selection }
    // The column's disabled predicate is evaluated per row; a missing predicate also gives false.
    val rowDisabled = selectionColumn?.column?.disabled?.invoke(row) ?: false
    // rowOrdinal is zero-based, so with rowCount 5 only ordinal 4 is last. singleColumn removes
    // these borders for every row, and any non-last row otherwise always draws them.
    val isLast = rowOrdinal == rowCount - 1
    // The last row only draws its own bottom border when the table has no outer border.
    val cellBorders = !singleColumn && (if (isLast) !bordered && bottomBordered else true)
    // checked and expanded are passed both as this row's own flags and as the full key sets, so
    // the cells can compute cascading changes from the whole selection.
    NativeDataTableBodyRow(
        columns,
        displayRow,
        rowHeight,
        tokens,
        size,
        striped,
        singleLine,
        singleColumn,
        cellBorders,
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
        allRows,
        allowRowSpan,
        rowOrdinal,
        loading,
        onCheckedChange,
        onExpandedChange,
        onLoad,
        onRowClick,
    )
    // Only the first Expand column is consulted for expanded content.
    val expandColumn = columns.firstOrNull { it.column.type == NativeDataTableColumnType.Expand }?.column
    // Both tests must hold: an expanded key whose expand column has no renderExpand draws nothing
    // extra.
    if (expandedKeys.contains(key) && expandColumn?.renderExpand != null) {
        // The expanded row uses the source rowIndex rather than the ordinal, and reuses
        // cellBorders, so it follows the same last-row border rule.
        NativeDataTableExpandedRow(
            columns,
            row,
            displayRow.rowIndex,
            tokens,
            cellBorders,
            stickyExpandedRows,
        )
    }
}
