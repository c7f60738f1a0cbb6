/*
 * Renders one body row of the lazy data table. Each lazy item index is looked up in the flattened
 * items list and drawn through NativeDataTableBodyBlock. The class captures every table-wide
 * setting and callback once, so the lazy list only has to supply an index. Almost everything is
 * forwarded unchanged; only the row height and the row position values are worked out per item.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * The two lists serve different roles: items is indexed by the lazy list, while rows is forwarded
 * whole and its size becomes totalRows for every item.
 */
internal class NativeDataTableItemContent(
  private val items: List<Any?>,
  private val columns: List<NativeDataTableColumn<*>>,
  private val heightForRow: ((Any?, Int) -> Dp)?,
  private val rowHeight: Float,
  private val tokens: NativeDataTableTokens,
  private val size: NativeSize,
  private val striped: Boolean,
  private val singleLine: Boolean,
  private val singleColumn: Boolean,
  private val bordered: Boolean,
  private val bottomBordered: Boolean,
  private val sortStates: List<NativeDataTableSortState>,
  private val checkedKeys: Set<Any?>?,
  private val selectionMode: NativeDataTableSelectionMode,
  private val expandedKeys: Set<Any?>?,
  private val rowKey: (Any?) -> Any,
  private val children: (Any?) -> List<Any?>?,
  private val indent: Float,
  private val cascade: Boolean,
  private val allowCheckingNotLoaded: Boolean,
  private val renderCell: (
    key: Any?,
    row: Any?,
    column: NativeDataTableColumn<Any?>,
  ) -> Any?,
  private val renderExpandIcon: (
    expanded: Boolean,
    row: Any?,
    rowIndex: Int,
  ) -> Any?,
  private val rowProps: (row: Any?, rowIndex: Int) -> Any?,
  private val rowModifier: (row: Any?, rowIndex: Int) -> Modifier,
  private val stickyExpandedRows: Boolean,
  private val horizontalScrollPx: Int,
  private val fixedViewportWidthPx: Int,
  private val viewportWidthPx: Int,
  private val fixedMetrics: NativeDataTableFixedMetrics?,
  private val virtualColumnIndices: Set<Int>?,
  private val rows: List<Any?>,
  private val loading: Boolean,
  private val onCheckedChange: (Any?, Boolean, NativeDataTableCheckedChangeExtra<Any?>) -> Unit,
  private val onExpandedChange: (Any?) -> Unit,
  private val onLoad: ((Any?) -> Unit)?,
  private val onRowClick: ((Any?) -> Unit)?,
) {
  // Declared as an extension on LazyItemScope, so it can only be invoked from inside a lazy list
  // item's content.
  @Composable
  operator fun LazyItemScope.invoke(index: Int) {
    // The generic argument is unchecked, but the class is not: any entry that is not a
    // NativeDataTableDisplayRow throws ClassCastException here.
    val displayRow = items[index] as NativeDataTableDisplayRow<Any?>
    // The row height comes from heightForRow when that lambda is set, and otherwise falls back to
    // rowHeight. isLastRow is always false here. rowIndex is the lazy item index rather than
    // displayRow.rowIndex, so it can differ from the index used for the height lookup.
    NativeDataTableBodyBlock(
      columns = columns,
      displayRow = displayRow,
      rowHeight =
        nativeDataTableResolvedRowHeight(
          measuredHeight = heightForRow?.invoke(displayRow.row, displayRow.rowIndex),
          fallbackHeight = rowHeight,
        ),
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
      virtualColumnIndices = virtualColumnIndices,
      rows = rows,
      isLastRow = false,
      rowIndex = index,
      totalRows = rows.size,
      loading = loading,
      onCheckedChange = onCheckedChange,
      onExpandedChange = onExpandedChange,
      onLoad = onLoad,
      onRowClick = onRowClick,
    )
  }
}
