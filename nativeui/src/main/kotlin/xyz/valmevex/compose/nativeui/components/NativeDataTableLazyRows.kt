/*
 * Feeds the table's display rows into a LazyColumn through a single NativeDataTableRowContent
 * shared by every item. It also holds small helpers used by header and row cells: horizontal
 * offset modifiers, thin readers and writers over Compose state for hover, resize, measured width
 * and menu flags, and the column resize handle drawing.
 */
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
internal fun <T> LazyListScope.addDisplayRows(
  rows: List<NativeDataTableDisplayRow<T>>,
  columns: List<NativeDataTableResolvedColumn<T>>,
  heightForRow: ((T, Int) -> Dp?)?,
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
  rowIndent: Dp,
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
  onRowClick: ((T) -> Unit)?
) {
  // The row content is built once, when the list scope is populated, and each item only supplies
  // its index, so every row renders from the same snapshot of these parameters.
  val content = NativeDataTableRowContent(
    rows, columns, heightForRow, rowHeight, tokens, size, striped, singleLine, singleColumn, bordered,
    bottomBordered, sortStates, checkedKeys, selectionMode, expandedKeys, rowKey, children, rowIndent, cascade,
    allowCheckingNotLoaded, renderCell, renderExpandIcon, rowProps, rowModifier, stickyExpandedRows,
    horizontalScrollPx, fixedViewportWidthPx, viewportWidthPx, fixedMetrics, rows, loading, onCheckedChange,
    onExpandedChange, onLoad, onRowClick,
  )
  // LazyColumn requires unique item keys, so two display rows with the same key would fail. The
  // item lambda ignores the row value and reads it again by index through the shared content.
  itemsIndexed(
    items = rows,
    key = { _, row -> row.key }
  ) { index, _ ->
    with(content) { Content(index) }
  }
}

/**
 * Shifts the content horizontally by [verticalScrollbarOffset] pixels.
 */
internal fun Modifier.scrollbarOffset(
  verticalScrollbarOffset: Int
): Modifier = this.offset { IntOffset(verticalScrollbarOffset, 0) }

/**
 * Shifts the content horizontally by [verticalScrollbarOffset] pixels.
 */
internal fun Modifier.footerScrollbarOffset(
  verticalScrollbarOffset: Int
): Modifier = this.offset { IntOffset(verticalScrollbarOffset, 0) }



/**
 * These accessors only read or write value; reading it during composition or drawing subscribes
 * the caller to later changes under Compose's snapshot rules.
 */
internal fun State<Boolean>.isHovered(): Boolean = value

internal fun MutableState<Dp>.resizeDraftWidth(): Dp = value

internal fun MutableState<Dp>.setResizeDraftWidth(width: Dp) {
  value = width
}

internal fun MutableState<Boolean>.isResizing(): Boolean = value

internal fun MutableState<Boolean>.setResizing(value: Boolean) {
  this.value = value
}

internal fun MutableState<Int>.measuredWidth(): Int = value

internal fun MutableState<Int>.setMeasuredWidth(width: Int) {
  value = width
}

internal fun State<Boolean>.isResizeHovered(): Boolean = value

internal fun State<Color>.backgroundColor(): Color = value

/**
 * Only the width of a measured size is kept; IntSize(240, 32) stores 240.
 */
internal fun MutableState<Int>.updateMeasuredWidth(size: IntSize) {
  value = size.width
}

internal fun drawResizeHandle(
  tokens: NativeDataTableTokens,
  resizeHovered: State<Boolean>,
  resizing: MutableState<Boolean>,
  canvas: DrawScope
) {
  // The handle uses the active icon color while hovered or during a drag, and the border color
  // otherwise.
  val color = when {
    resizeHovered.isResizeHovered() || resizing.isResizing() -> tokens.thIconColorActive
    else -> tokens.borderColor
  }
  // The line runs down the vertical centre of the canvas for its full height. Its stroke equals
  // the canvas width but is at least 1 px, so a 0.5 px wide canvas still draws a 1 px line.
  canvas.drawLine(
    color = color,
    start = Offset(canvas.size.width / 2f, 0f),
    end = Offset(canvas.size.width / 2f, canvas.size.height),
    strokeWidth = canvas.size.width.coerceAtLeast(1f),
    cap = StrokeCap.Round
  )
}


internal fun invokeToggleAll(onToggleAll: () -> Unit, checked: Boolean) {
  onToggleAll()
}

/**
 * The open flag for a header menu, read and written through these helpers.
 */
internal fun MutableState<Boolean>.isMenuOpen(): Boolean = value

internal fun MutableState<Boolean>.setMenuOpen(value: Boolean) {
  this.value = value
}
