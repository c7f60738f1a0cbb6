/*
 * Builds the data table as one fixed-width column containing the header rows, an optional summary
 * row above or below the body, and the body itself. Selection and sizing values are worked out
 * once here and passed down. The selection column's disabled predicate filters rows into
 * page-level and all-rows key sets. The header's select-all toggle and its selection options act
 * on those sets and report the new key set through onCheckedChange. The summed body height,
 * maxHeight and the scrollbar width go into nativeDataTableFixedViewportWidthPx. The header,
 * summary and body all lay out their fixed columns against that result.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out the native data table surface: header rows, optional summaries,
// the body and its vertical scrollbar.
@Composable
internal fun <T> NativeDataTableSurface(
    columns: List<NativeDataTableResolvedColumn<T>>,
    headerRows: List<List<NativeDataTableHeaderCellInfo<T>>>,
    rows: List<NativeDataTableDisplayRow<T>>,
    allRows: List<NativeDataTableDisplayRow<T>>,
    rowKey: (T) -> Any,
    size: NativeSize,
    tokens: NativeDataTableTokens,
    bordered: Boolean,
    bottomBordered: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    striped: Boolean,
    sortStates: List<NativeDataTableSortState>,
    filterState: Map<Any, List<Any>>,
    checkedKeys: Set<Any>,
    selectionMode: NativeDataTableSelectionMode,
    expandedKeys: Set<Any>,
    children: (T) -> List<T>?,
    indent: Dp,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    minHeight: Dp?,
    maxHeight: Dp?,
    virtualScroll: Boolean,
    virtualScrollX: Boolean,
    virtualScrollHeader: Boolean,
    headerHeight: Dp?,
    minRowHeight: Dp?,
    heightForRow: ((T, Int) -> Dp)?,
    verticalScrollState: ScrollState,
    virtualListState: LazyListState,
    virtualRowOffsets: List<Int>,
    summaryCells: List<NativeDataTableSummaryCell>,
    summaryPlacement: NativeDataTableSummaryPlacement,
    empty: @Composable (() -> Unit)?,
    renderCell: @Composable (NativeDataTableCellScope<T>.() -> Unit)?,
    renderExpandIcon: @Composable (NativeDataTableExpandIconScope<T>.() -> Unit)?,
    rowProps: ((T, Int) -> NativeDataTableRowProps<T>)?,
    rowModifier: ((T, Int) -> Modifier?)?,
    loading: Boolean,
    stickyExpandedRows: Boolean,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    onVirtualScrollChange: ((Int) -> Unit)?,
    onSortChange: (Any?, NativeDataTableSortState?) -> Unit,
    onFilterChange: (Any, List<Any>) -> Unit,
    onCheckedChange: (Set<Any>, T?, NativeDataTableCheckAction) -> Unit,
    onExpandedChange: (Set<Any>) -> Unit,
    onLoad: ((T) -> Unit)?,
    onColumnResize: (NativeDataTableColumn<T>, Dp, Boolean) -> Unit,
    onRowClick: ((T) -> Unit)?,
) {
    // minRowHeight, when given, replaces the size-based token height for every row. It also
    // becomes the header height whenever headerHeight is null.
    val rowHeight = minRowHeight ?: tokens.rowHeight(size)
    val density = LocalDensity.current
    // Only the first column of Selection type counts. Without one, selectionColumn is null and the
    // filters below treat no row as disabled.
    val selectionColumn = remember(columns) {
        columns.firstOrNull { it.column.type == NativeDataTableColumnType.Selection }?.column
    }
    // A row is excluded only when its disabled predicate returns true, so select-all never checks
    // or unchecks such rows. A null predicate keeps every row.
    val pageSelectableRows = remember(rows, selectionColumn) {
        rows.filterNot { selectionColumn?.disabled?.invoke(it.row) == true }
    }
    // This is the same filter over allRows. Its keys (allKeys) let selection options reach rows
    // beyond the current page.
    val allSelectableRows = remember(allRows, selectionColumn) {
        allRows.filterNot { selectionColumn?.disabled?.invoke(it.row) == true }
    }
    val pageKeys = remember(pageSelectableRows) { pageSelectableRows.map { it.key }.toSet() }
    val allKeys = remember(allSelectableRows) { allSelectableRows.map { it.key }.toSet() }
    // Checked keys that are not on this page, including disabled rows and other pages, are ignored
    // when deciding the header checkbox state.
    val selectedPageKeys = remember(pageKeys, checkedKeys) { pageKeys.intersect(checkedKeys) }
    // An empty selectable page is never all selected. Example: with three selectable page keys,
    // three checked gives allSelected, while one checked gives someSelected.
    val allSelected = pageKeys.isNotEmpty() && selectedPageKeys.size == pageKeys.size
    val someSelected = selectedPageKeys.isNotEmpty() && !allSelected
    // The column widths are summed, and the outer Column is sized to exactly this total, which may
    // be wider than the viewport.
    val totalWidth = columns.fold(0.dp) { acc, col -> acc + col.width }
    // This is the pixel shift that moves the scrollbar from the content's right edge to the
    // visible right edge of the viewport. Example: scroll 100, viewport 400 and content 800 give
    // 100 + 400 - 800 = -300, so the bar sits 300 px left of the content end.
    val verticalScrollbarOffset = with(density) { horizontalScrollPx + viewportWidthPx - totalWidth.roundToPx() }
    val bodyContentHeightPx = remember(
        rows,
        density,
        rowHeight,
        heightForRow,
    ) {
        // Each row's height is resolved from heightForRow against rowHeight and rounded to pixels
        // before summing, so the total is a sum of per-row rounded heights. The result is
        // recomputed only when rows, density, rowHeight or heightForRow change.
        rows.fold(0) { sum, row ->
            sum + with(density) {
                nativeDataTableResolvedRowHeight(heightForRow?.invoke(row.row, row.rowIndex), rowHeight).roundToPx()
            }
        }
    }
    // An unspecified or infinite maxHeight counts as no cap in the viewport width calculation. The
    // body layout below still branches only on maxHeight being non-null.
    val maxHeightPx = maxHeight?.takeIf { it.isSpecified && it.value.isFinite() }?.let { with(density) { it.roundToPx() } }
    // This is the theme scrollbar width plus 4.dp, in pixels. The fixed viewport width calculation
    // receives it together with the body and cap heights.
    val verticalScrollbarWidthPx = with(density) { (NativeThemeDefaults.semantic.scrollbar.width + 4.dp).roundToPx() }
    // The summary and the body receive both this fixed viewport width and the raw viewportWidthPx.
    // The header uses this value as its viewport width and the raw one for shadows.
    val fixedViewportWidthPx = nativeDataTableFixedViewportWidthPx(
        viewportWidthPx = viewportWidthPx,
        contentWidthPx = fixedMetrics.contentWidthPx,
        bodyContentHeightPx = bodyContentHeightPx,
        maxBodyHeightPx = maxHeightPx,
        verticalScrollbarWidthPx = verticalScrollbarWidthPx,
    )

    // The summary is kept as a lambda so the same summary can be placed above or below the body
    // according to summaryPlacement.
    val summaryContent: @Composable () -> Unit = {
        NativeDataTableSurfaceSummary(
            summaryCells = summaryCells,
            columns = columns,
            rowHeight = rowHeight,
            tokens = tokens,
            size = size,
            singleLine = singleLine,
            bordered = bordered,
            bottomBordered = bottomBordered,
            horizontalScrollPx = horizontalScrollPx,
            fixedViewportWidthPx = fixedViewportWidthPx,
            viewportWidthPx = viewportWidthPx,
            fixedMetrics = fixedMetrics,
        )
    }

    Column(
        modifier = Modifier.width(totalWidth),
    ) {
        NativeDataTableHeaderRows(
            columns = columns,
            headerRows = headerRows,
            rowHeight = rowHeight,
            headerRowHeight = headerHeight ?: rowHeight,
            tokens = tokens,
            size = size,
            singleLine = singleLine,
            sortStates = sortStates,
            filterState = filterState,
            horizontalScrollPx = horizontalScrollPx,
            viewportWidthPx = fixedViewportWidthPx,
            shadowViewportWidthPx = viewportWidthPx,
            fixedMetrics = fixedMetrics,
            allPageSelected = allSelected,
            somePageSelected = someSelected,
            selectionMode = selectionMode,
            loading = loading,
            onSortChange = onSortChange,
            onFilterChange = onFilterChange,
            onColumnResize = onColumnResize,
            onToggleAll = {
                if (!loading) {
                    // While loading, the toggle does nothing. If every selectable page key is
                    // checked, those keys are removed; otherwise they are added, and keys from
                    // other pages are kept either way. Example: checked {a, x} with page {a, b}
                    // becomes {a, x, b}.
                    if (allSelected) {
                        onCheckedChange(checkedKeys - pageKeys, null, NativeDataTableCheckAction.UncheckAll)
                    } else {
                        onCheckedChange(checkedKeys + pageKeys, null, NativeDataTableCheckAction.CheckAll)
                    }
                }
            },
            onSelectionOption = { option ->
                selectNativeDataTableOption(loading, onCheckedChange, checkedKeys, allKeys, pageSelectableRows, option)
            },
        )
        // Top placement puts the summary between the header rows and the body.
        if (summaryPlacement == NativeDataTableSummaryPlacement.Top) {
            summaryContent()
        }

        // The body is kept as a lambda because one of three containers places it, depending on
        // which height bounds are set.
        val bodyContent: @Composable () -> Unit = {
            NativeDataTableBody(
                rows = rows,
                totalWidth = totalWidth,
                tokens = tokens,
                bordered = bordered,
                bottomBordered = bottomBordered,
                empty = empty,
                virtualScroll = virtualScroll,
                rowHeight = rowHeight,
                heightForRow = heightForRow,
                onVirtualScrollChange = onVirtualScrollChange,
                verticalListState = virtualListState,
                rowOffsets = virtualRowOffsets,
                minHeight = minHeight,
                maxHeight = maxHeight,
                columns = columns,
                size = size,
                striped = striped,
                singleLine = singleLine,
                singleColumn = singleColumn,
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
                loading = loading,
                onCheckedChange = onCheckedChange,
                onExpandedChange = onExpandedChange,
                onLoad = onLoad,
                onRowClick = onRowClick,
                verticalScrollbarOffset = verticalScrollbarOffset,
            )
        }
        // With maxHeight set, the body's height is clamped between minHeight (or 0) and maxHeight.
        if (maxHeight != null) {
            Box(
                modifier = Modifier.heightIn(min = minHeight ?: 0.dp, max = maxHeight),
            ) {
                // With virtualScroll on, the body receives virtualListState and this box adds no
                // verticalScroll. Otherwise this box scrolls the whole body with
                // verticalScrollState.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (virtualScroll) Modifier else Modifier.verticalScroll(verticalScrollState)),
                ) {
                    bodyContent()
                }
                // The scrollbar appears only in the non-virtual path, because it tracks
                // verticalScrollState.
                if (!virtualScroll) {
                    // The lambda form of offset reads its value at placement. It is remembered by
                    // the shift value, so a new lambda is created only when the shift changes.
                    val scrollbarOffset: Density.() -> IntOffset = remember(verticalScrollbarOffset) {
                        { IntOffset(verticalScrollbarOffset, 0) }
                    }
                    // The scrollbar is aligned to the box's end and then moved by
                    // verticalScrollbarOffset. This places it at the viewport's visible right edge
                    // during horizontal scrolling.
                    NativeScrollStateVerticalScrollbar(
                        state = verticalScrollState,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .offset(scrollbarOffset)
                            .fillMaxHeight(),
                    )
                }
            }
        } else if (minHeight != null) {
            // Only a minimum applies here, so the body grows to its full height and this container
            // adds no scrolling.
            Box(
                modifier = Modifier.heightIn(min = minHeight),
            ) {
                bodyContent()
            }
        } else {
            // With neither bound set, the body takes its natural height.
            bodyContent()
        }

        // Bottom placement puts the summary after the body, whichever height container was used.
        if (summaryPlacement == NativeDataTableSummaryPlacement.Bottom) {
            summaryContent()
        }
    }
}
