/*
 * Bundles every setting a data table body row needs so a lazy list can draw one row per item
 * through a single Content call. The class only stores values. Content reads the display row at
 * the given index, resolves its height and hands it to NativeDataTableBodyBlock along with all the
 * stored settings. It keeps two row lists: items supplies the row drawn at this position, and rows
 * is passed through whole. The check, expand, load and click callbacks are forwarded unchanged, so
 * the body block decides what they do.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * Each constructor value goes to the body block in the order it is declared here. The exceptions
 * are items, heightForRow and rowHeight, which Content uses itself to pick the row and work out
 * its height.
 */
internal class NativeDataTableRowContent<T>(private val items: List<NativeDataTableDisplayRow<T>>,
                                        private val columns: List<NativeDataTableResolvedColumn<T>>,
                                        private val heightForRow: ((T, Int) -> Dp?)?,
                                        private val rowHeight: Dp,
                                        private val tokens: NativeDataTableTokens,
                                        private val size: NativeSize,
                                        private val striped: Boolean,
                                        private val singleLine: Boolean,
                                        private val singleColumn: Boolean,
                                        private val bordered: Boolean,
                                        private val bottomBordered: Boolean,
                                        private val sortStates: List<NativeDataTableSortState>,
                                        private val checkedKeys: Set<Any>,
                                        private val selectionMode: NativeDataTableSelectionMode,
                                        private val expandedKeys: Set<Any>,
                                        private val rowKey: (T) -> Any,
                                        private val children: (T) -> List<T>?,
                                        private val indent: Dp,
                                        private val cascade: Boolean,
                                        private val allowCheckingNotLoaded: Boolean,
                                        private val renderCell: (@Composable (NativeDataTableCellScope<T>) -> Unit)?,
                                        private val renderExpandIcon: (@Composable (NativeDataTableExpandIconScope<T>) -> Unit)?,
                                        private val rowProps: ((T, Int) -> NativeDataTableRowProps<T>)?,
                                        private val rowModifier: ((T, Int) -> Modifier?)?,
                                        private val stickyExpandedRows: Boolean,
                                        private val horizontalScrollPx: Int,
                                        private val fixedViewportWidthPx: Int,
                                        private val viewportWidthPx: Int,
                                        private val fixedMetrics: NativeDataTableFixedMetrics,
                                        private val rows: List<NativeDataTableDisplayRow<T>>,
                                        private val loading: Boolean,
                                        private val onCheckedChange: (Set<Any>, T?, NativeDataTableCheckAction) -> Unit,
                                        private val onExpandedChange: (Set<Any>) -> Unit,
                                        private val onLoad: ((T) -> Unit)?,
                                        private val onRowClick: ((T) -> Unit)?,
) {
    // Because it extends LazyItemScope, Content can only be called from inside a lazy list item
    // block. The index must lie in 0 until items.size, or the items lookup throws.
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The same lazy index is passed to the block again as its position, so the row drawn and
        // the position reported stay in step.
        val displayRow = items[index]
        // The height is asked for with the source row and displayRow.rowIndex, and the lookup is
        // skipped when heightForRow is null. The block's rowIndex is the display index, but data
        // and rowCount describe rows, so index and rowCount can refer to different lists. Row
        // spans are off here, since each lazy item holds one row.
        NativeDataTableBodyBlock(
            columns, displayRow,
            nativeDataTableResolvedRowHeight(heightForRow?.invoke(displayRow.row, displayRow.rowIndex), rowHeight),
            tokens, size, striped, singleLine, singleColumn, bordered, bottomBordered, sortStates, checkedKeys,
            selectionMode, expandedKeys, rowKey, children, indent, cascade, allowCheckingNotLoaded, renderCell,
            renderExpandIcon, rowProps, rowModifier, stickyExpandedRows, horizontalScrollPx, fixedViewportWidthPx,
            viewportWidthPx, fixedMetrics, rows, false, index, rows.size, loading, onCheckedChange,
            onExpandedChange, onLoad, onRowClick,
        )
    }
}
