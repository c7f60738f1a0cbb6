/*
 * Renders the body of the native data table by choosing one of three layouts from the row list and
 * the virtualScroll flag. With no rows it shows the empty-state body. With virtual scrolling it
 * bounds the height of a LazyColumn that shares one LazyListState with a LaunchedEffect and an
 * overlaid vertical scrollbar. Otherwise it composes every row at once in a plain Column. Both row
 * layouts receive the same selection, expansion, tree, sizing and callback inputs, while the
 * Column path also passes each row's position and a scrollbar-rail flag.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Content of the native data table surface. It picks between an empty body, a virtually
// scrolled list with a scrollbar, and a plain column of rows.
@Composable
private fun NativeDataTableSurfaceContent(
    rows: List<NativeDataTableDisplayRow>,
    bordered: Boolean,
    bottomBordered: Boolean,
    virtualScroll: Boolean,
    virtualLazyListState: LazyListState,
    virtualRowOffsets: List<Float>,
    onVirtualScrollChange: (Float) -> Unit,
    minHeight: Dp?,
    maxHeight: Dp?,
    columns: List<NativeDataTableColumn>,
    heightForRow: ((NativeDataTableRow, Int) -> Dp?)?,
    rowHeightPx: Float,
    size: NativeSize,
    striped: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    sortStates: List<NativeDataTableSortState>,
    checkedKeys: Set<Any?>,
    selectionMode: NativeDataTableSelectionMode,
    expandedKeys: Set<Any?>,
    rowKey: (NativeDataTableRow) -> Any?,
    children: (NativeDataTableRow) -> List<NativeDataTableRow>?,
    indentSize: Float,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    renderCell: @Composable (NativeDataTableColumn, NativeDataTableRow, Int) -> Unit,
    renderExpandIcon: @Composable (NativeDataTableRow, Boolean, Boolean) -> Unit,
    rowProps: ((NativeDataTableRow, Int) -> NativeDataTableRowProps?)?,
    rowModifier: ((NativeDataTableRow, Int) -> Modifier)?,
    stickyExpandedRows: Boolean,
    scrollX: Int,
    fixedViewportWidth: Int,
    viewportWidth: Int,
    fixedMetrics: NativeDataTableFixedMetrics?,
    virtualColumnIndices: Set<Int>,
    loading: Boolean,
    onCheckedChange: (NativeDataTableRow, Boolean, Int) -> Unit,
    onExpandedChange: (NativeDataTableRow) -> Unit,
    onLoad: (NativeDataTableRow) -> Unit,
    onRowClick: (NativeDataTableRow) -> Unit,
    verticalScrollbarOffset: Int,
    virtualScrollX: Boolean,
    targetWidth: Float,
    tokens: NativeDataTableTokens,
    empty: @Composable () -> Unit,
) {
    // The empty check comes first, so an empty list shows the empty body even when virtualScroll
    // is true.
    if (rows.isEmpty()) {
                        // targetWidth and the border flags go to the empty body so that it can
                        // match the width and edges the rows would have.
                        NativeDataTableEmptyBody(targetWidth, tokens, bordered, bottomBordered, empty)
                    } else if (virtualScroll) {
                        // The effect is keyed on both the list state and the offsets list. A new
                        // offsets list or a new state cancels the running coroutine and starts a
                        // fresh one, so it never works with stale row offsets.
                        LaunchedEffect(virtualLazyListState, virtualRowOffsets) {
                            // The shared LazyListState, the change callback and the offsets are
                            // all handed to this helper. The scrollbar below reads the same state
                            // object, so both follow the same scroll position.
                            nativeDataTableVirtualScrollBody(virtualLazyListState, onVirtualScrollChange, virtualRowOffsets)
                        }
                        // The height falls back to 0.dp and 320.dp when no bounds are given. For
                        // example, with both bounds null the list is at most 320.dp tall, so it
                        // lays out only the rows that fit and scrolls the rest instead of growing
                        // to fit all rows.
                        Box(
                            modifier = Modifier.heightIn(
                                min = minHeight ?: 0.dp,
                                max = maxHeight ?: 320.dp,
                            ),
                        ) {
                            // The list fills the Box's width, and its height is limited by the
                            // heightIn bounds on the Box.
                            LazyColumn(
                                modifier = Modifier.fillMaxWidth(),
                                state = virtualLazyListState,
                            ) {
                                // This call runs inside the LazyColumn's item-building lambda, not
                                // in composition. It gets the raw heightForRow and rowHeightPx,
                                // while the Column branch resolves each row's height itself.
                                // Unlike that branch, it gets no rowPosition, rowCount,
                                // displayRows or reserveScrollbarRail.
                                NativeDataTableSurfaceLazyContent(
                                    rows = rows,
                                    columns = columns,
                                    heightForRow = heightForRow,
                                    rowHeightPx = rowHeightPx,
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
                                    indentSize = indentSize,
                                    cascade = cascade,
                                    allowCheckingNotLoaded = allowCheckingNotLoaded,
                                    renderCell = renderCell,
                                    renderExpandIcon = renderExpandIcon,
                                    rowProps = rowProps,
                                    rowModifier = rowModifier,
                                    stickyExpandedRows = stickyExpandedRows,
                                    scrollX = scrollX,
                                    fixedViewportWidth = fixedViewportWidth,
                                    viewportWidth = viewportWidth,
                                    fixedMetrics = fixedMetrics,
                                    virtualColumnIndices = virtualColumnIndices,
                                    loading = loading,
                                    onCheckedChange = onCheckedChange,
                                    onExpandedChange = onExpandedChange,
                                    onLoad = onLoad,
                                    onRowClick = onRowClick,
                                )
                            }
                            // The scrollbar is drawn over the list at the Box's end edge and spans
                            // the Box's full height. The lambda form of offset shifts it sideways
                            // by verticalScrollbarOffset pixels during placement, so a change to
                            // that value does not recompose the scrollbar. itemSize converts the
                            // pixel row height with the current density, so 96f px at density 2
                            // becomes 48.dp.
                            NativeLazyVerticalScrollbar(
                                state = virtualLazyListState,
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .offset { IntOffset(verticalScrollbarOffset, 0) }
                                    .fillMaxHeight(),
                                itemSize = with(LocalDensity.current) { rowHeightPx.toDp() },
                            )
                        }
                    } else {
                        // Without virtual scrolling every row is composed and measured at once.
                        // This suits short lists, since the cost grows with the row count.
                        Column {
                            // Two indexes are used here. index is the row's position in this
                            // display list and feeds rowPosition. item.rowIndex comes from the
                            // display row and is what heightForRow receives. The two can differ,
                            // for example when expanded child rows are mixed into the list.
                            // reserveScrollbarRail is true only when horizontal virtual scrolling
                            // is off.
                            rows.forEachIndexed { index, item ->
                                NativeDataTableBodyBlock(
                                    columns = columns,
                                    item = item,
                                    rowHeightPx = nativeDataTableResolvedRowHeight(
                                        heightForRow?.invoke(item.row, item.rowIndex),
                                        rowHeightPx,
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
                                    indentSize = indentSize,
                                    cascade = cascade,
                                    allowCheckingNotLoaded = allowCheckingNotLoaded,
                                    renderCell = renderCell,
                                    renderExpandIcon = renderExpandIcon,
                                    rowProps = rowProps,
                                    rowModifier = rowModifier,
                                    stickyExpandedRows = stickyExpandedRows,
                                    scrollX = scrollX,
                                    fixedViewportWidth = fixedViewportWidth,
                                    viewportWidth = viewportWidth,
                                    fixedMetrics = fixedMetrics,
                                    virtualColumnIndices = virtualColumnIndices,
                                    displayRows = rows,
                                    reserveScrollbarRail = !virtualScrollX,
                                    rowPosition = index,
                                    rowCount = rows.size,
                                    loading = loading,
                                    onCheckedChange = onCheckedChange,
                                    onExpandedChange = onExpandedChange,
                                    onLoad = onLoad,
                                    onRowClick = onRowClick,
                                )
                            }
                        }
                    }
}
