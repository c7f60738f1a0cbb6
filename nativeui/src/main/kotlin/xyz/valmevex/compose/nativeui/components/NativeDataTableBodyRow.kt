/*
 * Builds one table row from its cell spans and lays the cells out with a custom measure policy. A
 * hover source drives an animated background, and per-row props can override the click handler,
 * modifier and background. rowBounds is written by onGloballyPositioned and read by the press
 * handler. The content emits exactly one cell per entry of cellSpans, in that order, and the
 * measure policy looks up the span for each measurable by its index. That one-to-one order must be
 * kept when cells are added or filtered.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntRect
import kotlin.ranges.coerceAtLeast
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Draws one body row of a native data table: its hover state, its per-cell
// spans and placements, and the layout that places the cells.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun <T> NativeDataTableBodyRow(
    columns: List<NativeDataTableResolvedColumn<T>>,
    displayRow: NativeDataTableDisplayRow<T>,
    rowHeight: Dp,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    striped: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    drawBottom: Boolean,
    sortStates: List<NativeDataTableSortState>,
    checked: Boolean,
    checkedKeys: Set<Any>,
    disabled: Boolean,
    selectionMode: NativeDataTableSelectionMode,
    expanded: Boolean,
    expandedKeys: Set<Any>,
    rowKeyOf: (T) -> Any,
    children: (T) -> List<T>?,
    indent: Dp,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    renderCell: (@Composable (NativeDataTableCellScope<T>) -> Unit)?,
    renderExpandIcon: (@Composable (NativeDataTableExpandIconScope<T>) -> Unit)?,
    rowProps: ((T, Int) -> NativeDataTableRowProps<T>)?,
    rowModifier: ((T, Int) -> Modifier?)?,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    shadowViewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    allRows: List<NativeDataTableDisplayRow<T>>,
    allowRowSpan: Boolean,
    rowOrdinal: Int,
    loading: Boolean,
    onCheckedChange: (Set<Any>, T, NativeDataTableCheckAction) -> Unit,
    onExpandedChange: (Set<Any>) -> Unit,
    onLoad: ((T) -> Unit)?,
    onRowClick: ((T) -> Unit)?,
) {
    val row = displayRow.row
    val rowIndex = displayRow.rowIndex
    // rowKey is the display row's key; the rowKeyOf parameter is the key function handed down to
    // the cells.
    val rowKey = displayRow.key
    val density = LocalDensity.current
    val rowInteractionSource = remember { MutableInteractionSource() }
    // The same interaction source feeds the hoverable modifier below, so hovering anywhere on the
    // row switches the background.
    val rowHovered by rowInteractionSource.collectIsHoveredAsState()
    // The rowProps parameter is shadowed by its result for this row, or null when no provider is
    // set.
    val rowProps = rowProps?.invoke(row, rowIndex)
    //用来判定 pointer 是否真的落在本行的 bounds 内。
    val rowBounds = remember { mutableStateOf(IntRect.Zero) }
    // Hover wins over striping, and striping falls on odd ordinals. For example, ordinal 3 gives
    // tdColorStriped when not hovered, and ordinal 2 gives tdColor.
    val rowBackground by animateColorAsState(
        targetValue = when {
            rowHovered -> tokens.tdColorHover
            striped && rowOrdinal % 2 == 1 -> tokens.tdColorStriped
            else -> tokens.tdColor
        },
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativeDataTableEasing,
        ),
        label = "nativeDataTableRowBackground",
    )
    // A per-row onClick replaces the table-level onRowClick; with neither, the row gets no click
    // modifier or pointer icon.
    val rowClick = rowProps?.onClick ?: onRowClick
    val rowClickable = rowClick != null
    // Spans are recomputed only when the columns, the row list, the ordinal or the span flag
    // change.
    val cellSpans = remember(columns, allRows, rowOrdinal, allowRowSpan) {
        nativeDataTableCellSpans(columns, allRows, rowOrdinal, allowRowSpan)
    }
    // The row is always as wide as all columns together, whatever the spans. For widths 80, 120
    // and 60 it is 260dp.
    val contentWidth = columns.fold(0.dp) { total, column -> total + column.width }
    Layout(
        modifier = Modifier
            .width(contentWidth)
            .height(rowHeight)
            // onGloballyPositioned 把本行的几何信息塞进 rowBounds
            .onGloballyPositioned { coordinates ->
                rowBounds.value = coordinates.boundsInWindow().roundToIntRect()
            }
            .hoverable(rowInteractionSource)
            .then(rowModifier?.invoke(row, rowIndex) ?: Modifier)
            .then(rowProps?.modifier ?: Modifier)
            // 按下时（Initial 阶段）把落在本行内的指针位置换算成窗口坐标交给行回调
            .onPointerEvent(PointerEventType.Press, PointerEventPass.Initial) { event ->
                nativeDataTableBodyRowOnPointerEvent(rowProps, row, rowIndex, rowBounds, event)
            }
            .then(
                if (rowClickable) {
                    // 行点击
                    Modifier
                        .pointerHoverIcon(nativeClickablePointerIcon(true))
                        .nativeDataTableRowClick {
                            rowClick?.invoke(row)
                        }
                } else {
                    Modifier
                }
            ),
        content = {
            cellSpans.forEach { span ->
                val columnIndex = span.columnIndex
                // Columns covered by a wider span get no cell of their own.
                val resolvedColumn = columns[columnIndex]
                val column = resolvedColumn.column
                val sortActive = sortStates.any { it.columnKey == column.key }
                // A span's width sums colSpan columns from its start, and take stops at the last
                // column. For widths 80, 120 and 60, a span at index 1 with colSpan 2 is 180dp.
                val cellWidth = columns
                    .drop(columnIndex)
                    .take(span.colSpan)
                    .fold(0.dp) { total, item -> total + item.width }
                // The cell style is looked up per row and column.
                val styleForCell = column.cellStyle?.invoke(row, rowIndex)
                // A sorted column's cells take tdColorSorting, so the hover and stripe colors do
                // not show in that column unless a cell style or row prop overrides them.
                val backgroundForCell = styleForCell?.backgroundColor
                    ?: if (sortActive) tokens.tdColorSorting else rowBackground
                // The row props background overrides everything, including cell style and sorting.
                val backgroundColor = rowProps?.backgroundColor ?: backgroundForCell
                // The fixed-column shadow uses shadowViewportWidthPx, while placement below uses
                // viewportWidthPx.
                val shadowEnd = nativeDataTableFixedShadow(
                    columns,
                    columnIndex,
                    horizontalScrollPx,
                    shadowViewportWidthPx,
                    fixedMetrics,
                )
                // The height is multiplied by rowSpan so a spanning cell reaches into the rows
                // below. The end flag is set when the span reaches the last column: with 3
                // columns, index 1 and colSpan 2 give 3 > 2.
                NativeDataTableCell(
                    column.type,
                    cellWidth,
                    rowHeight * span.rowSpan,
                    tokens,
                    size,
                    column.align,
                    backgroundColor,
                    shadowEnd,
                    columnIndex + span.colSpan > columns.lastIndex,
                    singleLine,
                    drawBottom && !singleColumn,
                    column.cellModifier?.invoke(row, rowIndex) ?: Modifier,
                ) {
                    NativeDataTableBodyRowCell(
                        column, loading, row, rowIndex, renderCell, styleForCell, tokens, size, selectionMode,
                        checked, disabled, rowKey, rowKeyOf, checkedKeys, children, cascade, allowCheckingNotLoaded,
                        onCheckedChange, expanded, renderExpandIcon, onLoad, onExpandedChange, expandedKeys, displayRow, indent,
                    )
                }
            }
        },
        measurePolicy = remember(
            cellSpans,
            columns,
            density,
            rowHeight,
            contentWidth,
            horizontalScrollPx,
            viewportWidthPx,
            fixedMetrics,
        ) {
            // The measurable index equals the span index because the content emits cells in
            // cellSpans order.
            MeasurePolicy { measurables, constraints ->
                val placements = mutableListOf<NativeDataTableCellPlacement>()
                val placeables = measurables.mapIndexed { measurableIndex, measurable ->
                    val span = cellSpans[measurableIndex]
                    val resolvedColumn = columns[span.columnIndex]
                    val column = resolvedColumn.column
                    // The width is rounded to pixels as one sum, matching the Dp width the cell
                    // was given.
                    val cellWidth = with(density) {
                        columns
                            .drop(span.columnIndex)
                            .take(span.colSpan)
                            .fold(0.dp) { total, item -> total + item.width }
                            .roundToPx()
                    }
                    // x is the rounded sum of the preceding widths. With 80dp and 120dp at density
                    // 2, the third column starts at 400px.
                    val x = with(density) {
                        columns
                            .take(span.columnIndex)
                            .fold(0.dp) { total, item -> total + item.width }
                            .roundToPx()
                    }
                    // Each placement is stored at the same index as its placeable, so the sort
                    // below can pair them.
                    placements += NativeDataTableCellPlacement(
                        column.key,
                        x,
                        cellWidth,
                        column.fixed,
                    )
                    // The cell can be taller than the row, and the layout height below is only
                    // rowHeight, so spanning cells overflow downward over the following rows.
                    val cellHeight = with(density) { (rowHeight * span.rowSpan).roundToPx() }
                    // Fixed constraints ignore the incoming ones, and coerceAtLeast guards against
                    // negative sizes, which Constraints.fixed does not accept.
                    measurable.measure(
                        Constraints.fixed(
                            width = cellWidth.coerceAtLeast(0),
                            height = cellHeight.coerceAtLeast(0),
                        ),
                    )
                }
                // The reported size is the full column width by one row height, whatever the spans
                // are.
                val width = with(density) { contentWidth.roundToPx() }
                val height = with(density) { rowHeight.roundToPx() }
                layout(width, height) {
                    // Cells are placed left to right by their unscrolled x, and fixed columns get
                    // their own zIndex so they can stack above scrolled cells.
                    placeables.indices.sortedBy { index -> placements[index].x }
                        .forEach { index ->
                            val placement = placements[index]
                            // The placed x is computed from the raw x, the scroll offset, the
                            // viewport width and the fixed metrics, and placeRelative mirrors it
                            // in right-to-left layouts.
                            placeables[index].placeRelative(
                                x = nativeDataTableFixedPlacedX(
                                    placement.fixed,
                                    placement.columnKey,
                                    placement.x,
                                    horizontalScrollPx,
                                    viewportWidthPx,
                                    placement.width,
                                    fixedMetrics,
                                ),
                                y = 0,
                                zIndex = nativeDataTableFixedZIndex(placement.fixed),
                            )
                        }
                }
            }
        },
    )
}

