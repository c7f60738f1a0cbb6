/*
 * Helpers for a native data table's body. A selection menu option is turned into a new checked-key
 * set and reported through onCheckedChange. Each display row becomes one lazy list item, which is
 * drawn by NativeDataTableOrganismRow using table-wide settings passed in unchanged. Pixel offsets
 * are wrapped as horizontal-only IntOffsets for scrollbars. Nothing here keeps state: all data
 * arrives as parameters and leaves through callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Applies a selection menu option to the checked keys; ignored while the table is loading.
private fun nativeDataTableSelectionOptionAction(
  loading: Boolean,
  onCheckedChange: (Set<Any?>, Any?, NativeDataTableCheckAction) -> Unit,
  checkedKeys: Set<Any?>,
  allKeys: Set<Any?>,
  pageSelectableRows: List<NativeDataTableDisplayRow<Any?>>,
  option: NativeDataTableSelectionOption<Any?>,
) {
  // Returning early means no callback fires at all while loading, so the checked keys stay as they
  // were.
  if (loading) return
  when (option.action) {
    // All is a union with the keys already checked, so keys outside allKeys stay checked; for
    // example, checked {a} with all {b, c} gives {a, b, c}. The null trigger key marks a bulk
    // change rather than a single row.
    NativeDataTableSelectionAction.All -> {
      onCheckedChange(
        checkedKeys + allKeys,
        null,
        NativeDataTableCheckAction.CheckAll,
      )
    }
    // None removes only allKeys, so any other checked keys survive; for example, checked {a, b}
    // with all {b, c} gives {a}.
    NativeDataTableSelectionAction.None -> {
      onCheckedChange(
        checkedKeys - allKeys,
        null,
        NativeDataTableCheckAction.UncheckAll,
      )
    }
    // Custom replaces the whole checked set with what onSelect returns for the underlying rows of
    // the page's selectable rows. It is reported as CheckAll even if keys were removed.
    NativeDataTableSelectionAction.Custom -> {
      onCheckedChange(
        option.onSelect(pageSelectableRows.map { it.row }),
        null,
        NativeDataTableCheckAction.CheckAll,
      )
    }
  }
}

/**
 * The index is ignored and the key comes only from row.key, so rows must have distinct keys;
 * Compose lazy lists reject duplicate item keys.
 */
private fun nativeDataTableRowKey(index: Int, row: NativeDataTableDisplayRow<Any?>): Any = row.key

private fun LazyListScope.nativeDataTableRows(
  rows: List<NativeDataTableDisplayRow<Any?>>,
  columns: List<NativeDataTableColumn<Any?>>,
  resolvedRowHeight: (Any?, Float) -> Float,
  rowHeight: Float,
  tokens: NativeDataTableTokens,
  size: NativeSize,
  striped: Boolean,
  singleLine: Boolean,
  singleColumn: Boolean,
  bordered: Boolean,
  bottomBordered: Boolean,
  sorters: List<NativeDataTableSortState>,
  checkedRowKeys: Set<Any?>,
  selectionMode: NativeDataTableSelectionMode,
  expandedRowKeys: Set<Any?>,
  rowKey: (Any?) -> Any?,
  children: ((Any?) -> List<Any?>?)?,
  indent: Float,
  cascade: Boolean,
  allowCheckingNotLoaded: Boolean,
  renderCell: ((NativeDataTableColumn<Any?>, Any?, Int) -> Any?)?,
  renderExpandIcon: ((Boolean, List<Any?>, Int) -> Any?)?,
  rowProps: ((Any?, Int) -> Any?)?,
  rowModifier: ((Any?, Int) -> Modifier)?,
  stickyExpandedRows: Boolean,
  horizontalScrollPx: Int,
  fixedViewportWidthPx: Int,
  scrollViewportWidthPx: Int,
  fixedMetrics: NativeDataTableFixedMetrics,
  virtualColumnIndices: Set<Int>,
  loading: Boolean,
  onCheckedRowKeysChange: (Set<Any?>, Any?, NativeDataTableCheckAction) -> Unit,
  onExpandedRowKeysChange: (Any?) -> Unit,
  onLoad: (Any?) -> Unit,
  onRowClick: (Any?) -> Unit,
) {
  // Rows are keyed by their display key so state follows a row across reorders.
  itemsIndexed(rows, key = ::nativeDataTableRowKey) {
      // rowIndex is the position within rows, the list being displayed, and is passed on as
      // visibleIndex.
      rowIndex,
      rowItem,
    ->
    NativeDataTableOrganismRow(
      visibleIndex = rowIndex,
      displayRow = rowItem,
      rows = rows,
      columns = columns,
      resolvedRowHeight = resolvedRowHeight,
      rowHeight = rowHeight,
      tokens = tokens,
      size = size,
      striped = striped,
      singleLine = singleLine,
      singleColumn = singleColumn,
      bordered = bordered,
      bottomBordered = bottomBordered,
      sorters = sorters,
      checkedRowKeys = checkedRowKeys,
      selectionMode = selectionMode,
      expandedRowKeys = expandedRowKeys,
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
      scrollViewportWidthPx = scrollViewportWidthPx,
      fixedMetrics = fixedMetrics,
      virtualColumnIndices = virtualColumnIndices,
      loading = loading,
      onCheckedRowKeysChange = onCheckedRowKeysChange,
      onExpandedRowKeysChange = onExpandedRowKeysChange,
      onLoad = onLoad,
      onRowClick = onRowClick,
    )
  }
}

// Shifts the vertical scrollbar horizontally by the given pixel offset.
private fun Density.nativeDataTableBodyScrollbarOffset(
  verticalScrollbarOffset: Int,
): IntOffset = IntOffset(verticalScrollbarOffset, 0)

/**
 * Builds the same x-only offset as the body variant. The value is used as raw pixels and is not
 * converted through the Density receiver.
 */
private fun Density.nativeDataTableScrollbarOffset(
  verticalScrollbarOffset: Int,
): IntOffset = IntOffset(verticalScrollbarOffset, 0)
