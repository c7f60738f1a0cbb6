package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * Adds one LazyColumn item per display row, keyed by the key of the row.
 */
private fun LazyListScope.addDisplayRows(
  rows: List<NativeDataTableDisplayRow>,
  columns: List<NativeDataTableColumn>,
  heightForRow: (Int, NativeDataTableItem) -> Dp,
  rowHeight: Dp,
  tokens: NativeDataTableTokens,
  size: NativeSize,
  striped: Boolean,
  singleLine: Boolean,
  singleColumn: Boolean,
  bordered: Boolean,
  bottomBordered: Boolean,
  sortStates: List<NativeDataTableSort>,
  checkedKeys: Set<Any?>,
  selectionMode: NativeDataTableSelectionMode,
  expandedKeys: Set<Any?>,
  rowKey: (NativeDataTableItem) -> Any?,
  children: (NativeDataTableItem) -> List<NativeDataTableItem>?,
  rowIndent: Dp,
  cascade: Boolean,
  allowCheckingNotLoaded: Boolean,
  renderCell: (NativeDataTableColumn, NativeDataTableItem, Int) -> Unit,
  renderExpandIcon: (NativeDataTableItem, Int, () -> Unit) -> Unit,
  rowProps: ((NativeDataTableItem, Int) -> Any?)?,
  rowModifier: ((NativeDataTableItem, Int) -> Modifier)?,
  stickyExpandedRows: Boolean,
  horizontalScrollPx: Int,
  fixedViewportWidthPx: Int,
  viewportWidthPx: Int,
  fixedMetrics: NativeDataTableFixedMetrics,
  loading: Boolean,
  onCheckedChange: ((NativeDataTableItem, Boolean, Boolean) -> Unit)?,
  onExpandedChange: ((Any?) -> Unit)?,
  onLoad: ((Any?) -> Unit)?,
  onRowClick: ((NativeDataTableItem) -> Unit)?
) {
  // Keys must be unique within rows, because LazyColumn rejects a repeated key. Keying by row.key
  // also keeps each row's remembered state with that row when rows are inserted, removed or
  // reordered. The index passed on is the position in this display list, and the same list is
  // handed to every row as allItems.
  itemsIndexed(
    items = rows,
    key = { _, row -> row.key }
  ) { index, virtualRow ->
    NativeDataTableRow(
      displayRow = virtualRow,
      index = index,
      columns = columns,
      heightForRow = heightForRow,
      rowHeight = rowHeight,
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
      rowIndent = rowIndent,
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
      allItems = rows,
      loading = loading,
      onCheckedChange = onCheckedChange,
      onExpandedChange = onExpandedChange,
      onLoad = onLoad,
      onRowClick = onRowClick,
    )
  }
}

/**
 * Shifts the content horizontally by [verticalScrollbarOffset] pixels.
 */
private fun Modifier.scrollbarOffset(
  verticalScrollbarOffset: Int
): Modifier = this.offset { IntOffset(verticalScrollbarOffset, 0) }

/**
 * Shifts the content horizontally by [verticalScrollbarOffset] pixels.
 */
private fun Modifier.footerScrollbarOffset(
  verticalScrollbarOffset: Int
): Modifier = this.offset { IntOffset(verticalScrollbarOffset, 0) }

/**
 * Calls [NativeDataTableSurface] with the given arguments.
 */
@Composable
private fun callNativeDataTableSurface(
  columns: List<NativeDataTableColumn>,
  headerRows: List<List<NativeDataTableColumn?>>,
  rows: List<NativeDataTableDisplayRow>,
  allRows: List<NativeDataTableItem>,
  rowKey: (NativeDataTableItem) -> Any?,
  size: NativeSize,
  tokens: NativeDataTableTokens,
  bordered: Boolean,
  bottomBordered: Boolean,
  singleLine: Boolean,
  singleColumn: Boolean,
  striped: Boolean,
  sortStates: List<NativeDataTableSort>,
  filterState: Map<Any?, List<Any?>?>,
  checkedKeys: Set<Any?>,
  selectionMode: NativeDataTableSelectionMode,
  expandedKeys: Set<Any?>,
  children: (NativeDataTableItem) -> List<NativeDataTableItem>?,
  rowIndent: Dp,
  cascade: Boolean,
  allowCheckingNotLoaded: Boolean,
  minHeight: Dp,
  maxHeight: Dp,
  virtualScroll: Boolean,
  virtualScrollX: Boolean,
  virtualScrollHeader: Boolean,
  headerHeight: Dp,
  minRowHeight: Dp,
  heightForRow: (Int, NativeDataTableItem) -> Dp,
  verticalScrollState: androidx.compose.foundation.ScrollState,
  summaryCells: List<NativeDataTableSummaryValue>,
  summaryPlacement: NativeDataTableSummaryPlacement,
  empty: @Composable (() -> Unit)?,
  renderCell: (NativeDataTableColumn, NativeDataTableItem, Int) -> Unit,
  renderExpandIcon: ((NativeDataTableItem, Int, () -> Unit) -> Unit)?,
  rowProps: ((NativeDataTableItem, Int) -> Any?)?,
  rowModifier: ((NativeDataTableItem, Int) -> Modifier)?,
  loading: Boolean,
  stickyExpandedRows: Boolean,
  horizontalScrollPx: Int,
  viewportWidthPx: Int,
  fixedMetrics: NativeDataTableFixedMetrics,
  onVirtualScrollChange: (Boolean) -> Unit,
  onSortChange: ((Any?, NativeDataTableSortOrder) -> Unit)?,
  onFilterChange: ((Any?, List<Any>?) -> Unit)?,
  onCheckedChange: ((NativeDataTableItem, Boolean, Boolean) -> Unit)?,
  onExpandedChange: ((Any?) -> Unit)?,
  onLoad: ((Any?) -> Unit)?,
  onColumnResize: ((Any?, Int, Float) -> Unit)?,
  onRowClick: ((NativeDataTableItem) -> Unit)?
) {
  NativeDataTableSurface(
    columns = columns,
    headerRows = headerRows,
    rows = rows,
    allRows = allRows,
    rowKey = rowKey,
    size = size,
    tokens = tokens,
    bordered = bordered,
    bottomBordered = bottomBordered,
    singleLine = singleLine,
    singleColumn = singleColumn,
    striped = striped,
    sortStates = sortStates,
    filterState = filterState,
    checkedKeys = checkedKeys,
    selectionMode = selectionMode,
    expandedKeys = expandedKeys,
    children = children,
    rowIndent = rowIndent,
    cascade = cascade,
    allowCheckingNotLoaded = allowCheckingNotLoaded,
    minHeight = minHeight,
    maxHeight = maxHeight,
    virtualScroll = virtualScroll,
    virtualScrollX = virtualScrollX,
    virtualScrollHeader = virtualScrollHeader,
    headerHeight = headerHeight,
    minRowHeight = minRowHeight,
    heightForRow = heightForRow,
    verticalScrollState = verticalScrollState,
    summaryCells = summaryCells,
    summaryPlacement = summaryPlacement,
    empty = empty,
    renderCell = renderCell,
    renderExpandIcon = renderExpandIcon,
    rowProps = rowProps,
    rowModifier = rowModifier,
    loading = loading,
    stickyExpandedRows = stickyExpandedRows,
    horizontalScrollPx = horizontalScrollPx,
    viewportWidthPx = viewportWidthPx,
    fixedMetrics = fixedMetrics,
    onVirtualScrollChange = onVirtualScrollChange,
    onSortChange = onSortChange,
    onFilterChange = onFilterChange,
    onCheckedChange = onCheckedChange,
    onExpandedChange = onExpandedChange,
    onLoad = onLoad,
    onColumnResize = onColumnResize,
    onRowClick = onRowClick
  )
}

/**
 * Calls [NativeDataTableHeaderRows] with the given arguments.
 */
@Composable
private fun callNativeDataTableHeaderRows(
  columns: List<NativeDataTableColumn>,
  headerRows: List<List<NativeDataTableColumn?>>,
  headerHeight: Dp,
  minHeight: Dp,
  tokens: NativeDataTableTokens,
  size: NativeSize,
  singleLine: Boolean,
  sortStates: List<NativeDataTableSort>,
  filterState: Map<Any?, List<Any?>?>,
  horizontalScrollPx: Int,
  viewportWidthPx: Int,
  shadowViewportWidthPx: Int,
  fixedMetrics: NativeDataTableFixedMetrics,
  allPageSelected: Boolean,
  somePageSelected: Boolean,
  selectionMode: NativeDataTableSelectionMode,
  loading: Boolean,
  onSortChange: ((Any?, NativeDataTableSortOrder) -> Unit)?,
  onFilterChange: ((Any?, List<Any>?) -> Unit)?,
  onColumnResize: ((Any?, Int, Float) -> Unit)?,
  onToggleAll: () -> Unit,
  onSelectionOption: (NativeDataTableSelectionAction) -> Unit
) {
  NativeDataTableHeaderRows(
    columns = columns,
    headerRows = headerRows,
    headerHeight = headerHeight,
    minHeight = minHeight,
    tokens = tokens,
    size = size,
    singleLine = singleLine,
    sortStates = sortStates,
    filterState = filterState,
    horizontalScrollPx = horizontalScrollPx,
    viewportWidthPx = viewportWidthPx,
    shadowViewportWidthPx = shadowViewportWidthPx,
    fixedMetrics = fixedMetrics,
    allPageSelected = allPageSelected,
    somePageSelected = somePageSelected,
    selectionMode = selectionMode,
    loading = loading,
    onSortChange = onSortChange,
    onFilterChange = onFilterChange,
    onColumnResize = onColumnResize,
    onToggleAll = onToggleAll,
    onSelectionOption = onSelectionOption
  )
}

private fun State<Boolean>.isHovered(): Boolean = value

private fun MutableState<Dp>.resizeDraftWidth(): Dp = value

private fun MutableState<Dp>.setResizeDraftWidth(width: Dp) {
  value = width
}

private fun MutableState<Boolean>.isResizing(): Boolean = value

private fun MutableState<Boolean>.setResizing(value: Boolean) {
  // The parameter named value shadows the state's own property, so this. is needed to write the
  // state.
  this.value = value
}

private fun MutableState<Int>.measuredWidth(): Int = value

private fun MutableState<Int>.setMeasuredWidth(width: Int) {
  value = width
}

private fun State<Boolean>.isResizeHovered(): Boolean = value

private fun State<Color>.backgroundColor(): Color = value

/**
 * Only the measured width in pixels is kept; the height of the size is dropped.
 */
private fun MutableState<Int>.updateMeasuredWidth(size: IntSize) {
  value = size.width
}

private fun drawResizeHandle(
  tokens: NativeDataTableTokens,
  resizeHovered: State<Boolean>,
  resizing: MutableState<Boolean>,
  canvas: DrawScope
) {
  // The handle is highlighted while it is hovered or while a resize is in progress, so it keeps
  // the active colour during a drag even after the pointer leaves it.
  val color = when {
    resizeHovered.isResizeHovered() || resizing.isResizing() -> tokens.thIconColorActive
    else -> tokens.borderColor
  }
  // Draws a vertical line through the horizontal centre of the canvas, as thick as the canvas is
  // wide. The stroke is at least 1px, so a narrow or zero-width canvas still shows a hairline; a
  // canvas 0.5px wide draws with a 1px stroke. The round cap extends past the top and bottom by
  // half the stroke width.
  canvas.drawLine(
    color = color,
    start = Offset(canvas.size.width / 2f, 0f),
    end = Offset(canvas.size.width / 2f, canvas.size.height),
    strokeWidth = canvas.size.width.coerceAtLeast(1f),
    cap = StrokeCap.Round
  )
}

/**
 * Calls [NativeDataTableHeaderCell] with the given arguments.
 */
@Composable
private fun callNativeDataTableHeaderCell(
  column: NativeDataTableColumn?,
  columnType: NativeDataTableColumnType,
  minWidth: Float,
  width: Float,
  tokens: NativeDataTableTokens,
  size: NativeSize,
  isLast: Boolean,
  singleLine: Boolean,
  fixedShadow: NativeDataTableFixedShadow,
  sortOrder: NativeDataTableSortOrder?,
  filterValues: List<Any>?,
  allPageSelected: Boolean,
  somePageSelected: Boolean,
  selectionMode: NativeDataTableSelectionMode,
  disabled: Boolean,
  enableActions: Boolean,
  onSortChange: ((Any?, NativeDataTableSortOrder) -> Unit)?,
  onFilterChange: ((Any?, List<Any>?) -> Unit)?,
  onColumnResize: ((Any?, Int, Float) -> Unit)?,
  onToggleAll: () -> Unit,
  onSelectionOption: (NativeDataTableSelectionAction) -> Unit
) {
  NativeDataTableHeaderCell(
    column = column,
    columnType = columnType,
    minWidth = minWidth,
    width = width,
    tokens = tokens,
    size = size,
    isLast = isLast,
    singleLine = singleLine,
    fixedShadow = fixedShadow,
    sortOrder = sortOrder,
    filterValues = filterValues,
    allPageSelected = allPageSelected,
    somePageSelected = somePageSelected,
    selectionMode = selectionMode,
    disabled = disabled,
    enableActions = enableActions,
    onSortChange = onSortChange,
    onFilterChange = onFilterChange,
    onColumnResize = onColumnResize,
    onToggleAll = onToggleAll,
    onSelectionOption = onSelectionOption
  )
}

private fun invokeToggleAll(onToggleAll: () -> Unit, checked: Boolean) {
  onToggleAll()
}

private fun MutableState<Boolean>.isMenuOpen(): Boolean = value

private fun MutableState<Boolean>.setMenuOpen(value: Boolean) {
  // The parameter named value shadows the state's own property, so this. is needed to write the
  // state.
  this.value = value
}
