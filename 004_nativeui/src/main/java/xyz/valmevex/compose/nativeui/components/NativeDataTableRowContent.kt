package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * Captures every body-rendering setting once, so each lazy item needs only its index to draw a
 * row. The values pass through unchanged to NativeDataTableBodyBlock.
 */
private class NativeDataTableRowContent(private val items: List<NativeDataTableDisplayRow>,
                                        private val columns: List<NativeDataTableColumn<Any?>>,
                                        private val heightForRow: ((Any?, Int) -> Dp?)?,
                                        private val rowHeight: Dp,
                                        private val tokens: NativeDataTableTokens,
                                        private val size: NativeSize,
                                        private val striped: Boolean,
                                        private val singleLine: Boolean,
                                        private val singleColumn: Boolean,
                                        private val bordered: Boolean,
                                        private val bottomBordered: Boolean,
                                        private val sortStates: List<NativeDataTableSortState?>,
                                        private val checkedKeys: Set<Any>,
                                        private val selectionMode: NativeDataTableSelectionMode,
                                        private val expandedKeys: Set<Any>,
                                        private val rowKey: (Any?) -> Any,
                                        private val children: (Any) -> NativeDataTableTreeChildren?,
                                        private val indent: Dp,
                                        private val cascade: Boolean,
                                        private val allowCheckingNotLoaded: Boolean,
                                        private val renderCell: (NativeDataTableColumn<Any?>, Any?, Int) -> Unit,
                                        private val renderExpandIcon: (@Composable (icon: NativeDataTableExpandIconSlotProps) -> Unit)?,
                                        private val rowProps: ((Any?, Int) -> NativeDataTableRowProps?)?,
                                        private val rowModifier: (Any?, Int) -> Modifier,
                                        private val stickyExpandedRows: Boolean,
                                        private val horizontalScrollPx: Int,
                                        private val fixedViewportWidthPx: Int,
                                        private val viewportWidthPx: Int,
                                        private val fixedMetrics: NativeDataTableFixedMetrics,
                                        private val rows: List<Any?>,
                                        private val loading: Boolean,
                                        private val onCheckedChange: (item: Any, key: Any, checked: Boolean) -> Unit,
                                        private val onExpandedChange: (itemKey: Any) -> Unit,
                                        private val onLoad: (Any?) -> Unit,
                                        private val onRowClick: ((item: Any) -> Unit)?,
) {
    // Runs inside a lazy item scope. The index must be a valid position in items, or the list read
    // throws.
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // items holds display rows and is a separate list from rows. Each display row carries its
        // source row and its own rowIndex.
        val displayRow = items[index]
        // The height is asked for with the source row and displayRow.rowIndex, and the lookup is
        // skipped when heightForRow is null. The block's rowIndex is the display index, but data
        // and rowCount describe rows, so index and rowCount can refer to different lists. header
        // is always false here.
        NativeDataTableBodyBlock(
            columns = columns,
            row = displayRow,
            height = heightForRow?.invoke(displayRow.row, displayRow.rowIndex).nativeDataTableResolvedRowHeight(rowHeight),
            tokens = tokens,
            size = size,
            striped = striped,
            singleLine = singleLine,
            singleColumn = singleColumn,
            bordered = bordered,
            bottomBordered = bottomBordered,
            sortStates = sortStates,
            checkedKeys = checkedKeys,
            selectionMode = selectionMode,
            expandedKeys = expandedKeys,
            rowKey = rowKey,
            children = children,
            indent = indent,
            cascade = cascade,
            allowCheckingNotLoaded = allowCheckingNotLoaded,
            renderCell = renderCell,
            renderExpandIcon = renderExpandIcon,
            rowProps = rowProps,
            rowModifier = rowModifier,
            stickyExpandedRows = stickyExpandedRows,
            horizontalScrollPx = horizontalScrollPx,
            fixedViewportWidthPx = fixedViewportWidthPx,
            viewportWidthPx = viewportWidthPx,
            fixedMetrics = fixedMetrics,
            data = rows,
            header = false,
            rowIndex = index,
            rowCount = rows.size,
            loading = loading,
            onCheckedChange = onCheckedChange,
            onExpandedChange = onExpandedChange,
            onLoad = onLoad,
            onRowClick = onRowClick,
        )
    }
}
