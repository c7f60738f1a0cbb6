/*
 * Lays out the body of a data table inside a BoxWithConstraints and connects it to an optional
 * external controller. Column widths are resolved from the available width, `scrollX` and any
 * user-resized widths. Cumulative row offsets let a pixel scroll position map onto a lazy-list
 * item in virtual mode. On every recomposition the mutable controller binding is refilled with
 * closures over the current parameters, and the external controller gets remembered forwarders
 * that always call into that binding. The table itself is a clipped, optionally bordered box that
 * scrolls horizontally, with a surface that reports sort, filter, check, expand and resize events
 * back through the update helpers. A loading overlay covers the table and a horizontal scrollbar
 * sits below it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Content of the NativeDataTable's BoxWithConstraints: wires the controller binding
// and the external controller, then lays out the horizontally scrolling table body,
// the summary rows and the loading overlay.
@Composable
private fun BoxWithConstraintsScope.NativeDataTable_ETWuuqY_lambda_38_0(
  resizableWidths: SnapshotStateMap<String, Dp>,
  leafColumns: List<NativeDataTableColumn>,
  scrollX: Dp?,
  minRowHeight: Dp?,
  tokens: NativeDataTableTokens,
  size: NativeSize,
  displayRows: List<NativeDataTableDisplayRow>,
  heightForRow: ((row: Any?, index: Int) -> Dp?)?,
  controllerBinding: NativeDataTableControllerBinding,
  innerFilters: SnapshotStateMap<String, Any?>,
  onUpdateFilters: ((Map<String, Any?>) -> Unit)?,
  pagination: NativeDataTablePagination?,
  remote: Boolean,
  data: List<Any?>,
  rowKey: (row: Any?) -> Any?,
  children: ((row: Any?) -> List<Any?>?)?,
  expandedKeys: Set<Any?>,
  currentPage: Int,
  pageSize: Int,
  paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
  pageCount: Int,
  innerPageState: MutableState<Int>,
  sortStates: List<NativeDataTableSortState>,
  controlledSortColumns: List<NativeDataTableSortState>?,
  innerSortStatesState: MutableState<List<NativeDataTableSortState>>,
  onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
  onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
  virtualScroll: Boolean,
  filterState: Map<String, Any?>,
  sortState: NativeDataTableSortState?,
  getCsvHeader: ((column: NativeDataTableColumn) -> String)?,
  getCsvCell: ((row: Any?, column: NativeDataTableColumn, index: Int) -> String)?,
  controller: NativeDataTableController?,
  onScroll: ((scrollLeft: Int, scrollTop: Int) -> Unit)?,
  bordered: Boolean,
  shape: RoundedCornerShape,
  headerRows: List<Any?>,
  allFilteredTreeRows: List<Any?>,
  bottomBordered: Boolean,
  singleLine: Boolean,
  singleColumn: Boolean,
  striped: Boolean,
  checkedKeys: Set<Any?>,
  selectionMode: NativeDataTableSelectionMode,
  indent: Dp,
  cascade: Boolean,
  allowCheckingNotLoaded: Boolean,
  minHeight: Dp?,
  maxHeight: Dp?,
  virtualScrollX: Boolean,
  virtualScrollHeader: Boolean,
  headerHeight: Dp?,
  summary: ((rows: List<Any?>) -> List<Any?>)?,
  summaryPlacement: NativeDataTableSummaryPlacement,
  empty: (@Composable () -> Unit)?,
  renderCell: ((
    column: NativeDataTableColumn?,
    row: Any?,
    index: Int,
  ) -> Unit)?,
  renderExpandIcon: ((
    expanded: Boolean?,
    row: Any?,
    index: Int,
  ) -> Unit)?,
  rowProps: ((row: Any?, index: Int) -> NativeDataTableRowProps?)?,
  rowModifier: ((row: Any?, index: Int) -> Modifier)?,
  loading: Boolean,
  stickyExpandedRows: Boolean,
  checkedRowKeys: Set<Any?>?,
  innerCheckedKeysState: MutableState<Set<Any?>>,
  allInputRows: List<Any?>,
  onUpdateCheckedRowKeys: ((Set<Any?>, List<Any?>) -> Unit)?,
  onUpdateCheckedRowKeysWithMeta: ((Set<Any?>, Any?, Boolean) -> Unit)?,
  expandedRowKeys: Set<Any?>?,
  innerExpandedKeysState: MutableState<Set<Any?>>,
  onUpdateExpandedRowKeys: ((Set<Any?>, List<Any?>) -> Unit)?,
  onLoad: ((row: Any?) -> Unit)?,
  onUnstableColumnResize: ((List<NativeDataTableColumn>?, String?) -> Unit)?,
  onRowClick: ((row: Any?) -> Unit)?,
  loadingContent: (@Composable (() -> Unit))?,
) {
    // Density turns Dp into pixels for column resolution, row offsets and the viewport width, so a
    // density change must recompute all three.
    val density = LocalDensity.current
    // Reading the map here subscribes this composition to width changes. The plain Map copy is a
    // `remember` key that compares by contents, so resizing any column reruns the resolution
    // below.
    val resizeWidths = resizableWidths.toMap()
    val resolved = remember(
        leafColumns,
        maxWidth,
        scrollX,
        density,
        resizeWidths,
    ) {
        // Resolution uses the constraint's `maxWidth`, the optional `scrollX` and the current
        // resized widths, so a column drag re-lays out every column.
        nativeDataTableResolveColumns(
            leafColumns,
            scrollX,
            maxWidth,
            density,
            resizableWidths.toMap(),
        )
    }
    // Sums the resolved widths; for example, columns of 100, 80 and 120 dp give 300 dp. The inner
    // box takes this width, so the horizontal scroll has content wider than the viewport whenever
    // the sum exceeds `maxWidth`.
    val totalWidth = resolved.fold(0.dp) { acc, column -> acc + column.width }
    // Depends only on the resolved columns and density. It is recomputed just when those change,
    // not on every scroll frame.
    val fixed = remember(resolved, density) {
        nativeDataTableFixedMetrics(resolved, density)
    }
    // Pixel width of the visible area, for example 360 dp at density 2 gives 720 px. It is passed
    // to the surface together with `hScroll.value`.
    val viewportWidthPx = with(density) { maxWidth.roundToPx() }
    // One horizontal state is shared by the scroll modifier, the scrollbar, the controller's
    // `scrollTo` and the `onScroll` report.
    val hScroll = rememberScrollState()
    // `vScroll` drives the non-virtual body and `lazyListState` the virtual one; `scrollTo` below
    // picks between them by `virtualScroll`.
    val vScroll = rememberScrollState()
    val lazyListState = rememberLazyListState()
    // In virtual mode the surface writes its pixel scroll top here through a callback, because the
    // lazy list has no single pixel value like `vScroll`.
    val lazyVerticalScrollTop = remember { mutableStateOf(0) }
    // An explicit `minRowHeight` wins; otherwise the height comes from the theme tokens for the
    // current size.
    val resolvedRowHeight = minRowHeight ?: rowHeight(tokens, size)
    // Cumulative top offset in px of every display row, starting at 0 and capped at Int.MAX_VALUE.
    val rowOffsetsPx = remember(
        displayRows,
        resolvedRowHeight,
        heightForRow,
        density,
    ) {
        // Starting at 0 gives `displayRows.size + 1` entries: entry i is the top of row i and the
        // last entry is the total height. Row heights 40, 40 and 60 px give [0, 40, 80, 140].
        val result = mutableListOf(0)
        var y = 0
        displayRows.forEach { displayRow ->
            val rowHeightPx =
                with(density) {
                    // A per-row height from `heightForRow` is resolved against the default row
                    // height before rounding to pixels.
                    nativeDataTableResolvedRowHeight(
                            heightForRow?.invoke(displayRow.row, displayRow.rowIndex),
                            resolvedRowHeight,
                        )
                        .roundToPx()
                }
            // Negative heights count as zero. Adding in Long and capping at `Int.MAX_VALUE` keeps
            // a very long table from wrapping to negative offsets.
            y = (y.toLong() + rowHeightPx.coerceAtLeast(0))
                .coerceAtMost(Int.MAX_VALUE.toLong())
                .toInt()
            result += y
        }
        result
    }
    // The extra bottom padding is taken only while the content is wider than the viewport, so the
    // scrollbar drawn at the bottom does not cover the last row.
    val horizontalScrollbarReserve =
        if (hScroll.maxValue > 0) NativeThemeDefaults.semantic.scrollbar.height + 4.dp
        else 0.dp

    // The binding's fields are reassigned on every recomposition, so each closure captures this
    // pass's filters, pagination and page state rather than stale ones.
    controllerBinding.clearFilters = {
        NativeDataTable_ETWuuqY_clearFilters(
            innerFilters,
            onUpdateFilters,
            pagination,
            remote,
            data,
            leafColumns,
            rowKey,
            children,
            expandedKeys,
            currentPage,
            pageSize,
            paginationBehaviorOnFilter,
            pageCount,
            innerPageState,
        )
    }
    // Passing null for both column and order makes the shared sort update clear the sort instead
    // of setting one.
    controllerBinding.clearSorter = {
        NativeDataTable_ETWuuqY_updateSort(
            sortStates,
            controlledSortColumns,
            onUpdateSorter,
            onUpdateSorters,
            innerSortStatesState,
            null,
            null,
        )
    }
    // The page request is checked against the current `pageCount` and written through `pagination`
    // or the inner page state.
    controllerBinding.page = { targetPage ->
        NativeDataTable_ETWuuqY_setPage(pageCount, pagination, innerPageState, targetPage)
    }
    // A null `left` or `top` leaves that axis where it is. This lambda suspends because the scroll
    // calls it makes are suspending.
    controllerBinding.scrollTo = { left, top ->
        if (left != null) hScroll.scrollTo(left)
        if (top != null) {
            if (virtualScroll) {
                // Picks the last row whose top is at or above the target, then scrolls into that
                // row by the remainder. With offsets [0, 40, 80, 140] and top 100, index is 2 and
                // the item offset is 20 px.
                val index = rowOffsetsPx.indexOfLast { it <= top }.coerceAtLeast(0)
                lazyListState.scrollToItem(index, top - rowOffsetsPx[index])
            } else {
                // Without virtualization the body is one scrollable column, so the pixel value is
                // applied directly.
                vScroll.scrollTo(top)
            }
        }
    }
    // Sorting by column value needs `leafColumns` to find the matching column before the shared
    // sort update runs.
    controllerBinding.sort = { columnValue, order ->
        NativeDataTable_ETWuuqY_lambda_38_0_12_0(
            leafColumns,
            sortStates,
            controlledSortColumns,
            onUpdateSorter,
            onUpdateSorters,
            innerSortStatesState,
            columnValue,
            order,
        )
    }
    // The patch is merged by the filter helper, which gets the same pagination and tree inputs as
    // `clearFilters` so the page can be adjusted after filtering.
    controllerBinding.filters = { patch ->
        NativeDataTable_ETWuuqY_setFilters(
            innerFilters,
            leafColumns,
            onUpdateFilters,
            pagination,
            remote,
            data,
            rowKey,
            children,
            expandedKeys,
            currentPage,
            pageSize,
            paginationBehaviorOnFilter,
            pageCount,
            innerPageState,
            patch,
        )
    }
    // Each provider returns the value captured in the latest composition, not a live read of the
    // underlying state.
    controllerBinding.filtersProvider = { filterState }
    controllerBinding.sortProvider = { sortState }
    controllerBinding.sortersProvider = { sortStates }
    controllerBinding.pageProvider = { currentPage }
    // CSV export sees both the raw `data` and the `displayRows` currently shown, plus the optional
    // header and cell formatters.
    controllerBinding.downloadCsv = { options ->
        NativeDataTable_ETWuuqY_downloadCsv(
            data,
            displayRows,
            leafColumns,
            getCsvHeader,
            getCsvCell,
            options,
        )
    }

    // Stable forwarders handed to the external controller; they always call the latest binding.
    val installedClearFilters = remember(controller, controllerBinding) {
        { controllerBinding.clearFilters() }
    }
    val installedClearSorter = remember(controller, controllerBinding) {
        { controllerBinding.clearSorter() }
    }
    // As with the other forwarders, it is keyed on the controller and binding, so its identity
    // stays stable across recompositions while the binding's contents change.
    val installedPage = remember(controller, controllerBinding) {
        { targetPage: Int -> NativeDataTable_ETWuuqY_lambda_38_0_21_0(controllerBinding, targetPage) }
    }
    // The explicit suspend function type is needed because the forwarder calls the suspending
    // `binding.scrollTo`.
    val installedScrollTo = remember<suspend (Int?, Int?) -> Unit>(controller, controllerBinding) {
        { left, top -> controllerBinding.scrollTo(left, top) }
    }
    val installedSort = remember(controller, controllerBinding) {
        { columnValue: Any?, order: NativeDataTableSortOrder? ->
            NativeDataTable_ETWuuqY_lambda_38_0_23_0(controllerBinding, columnValue, order)
        }
    }
    val installedFilters = remember(controller, controllerBinding) {
        { patch: Map<String, Any?> -> NativeDataTable_ETWuuqY_lambda_38_0_24_0(controllerBinding, patch) }
    }
    val installedFiltersProvider = remember(controller, controllerBinding) {
        { controllerBinding.filtersProvider() }
    }
    val installedSortProvider = remember(controller, controllerBinding) {
        { controllerBinding.sortProvider() }
    }
    val installedSortersProvider = remember(controller, controllerBinding) {
        { controllerBinding.sortersProvider() }
    }
    val installedPageProvider = remember(controller, controllerBinding) {
        { controllerBinding.pageProvider() }
    }
    val installedDownloadCsv = remember(controller, controllerBinding) {
        { options: NativeDataTableCsvOptions -> NativeDataTable_ETWuuqY_lambda_38_0_29_0(controllerBinding, options) }
    }
    // Assigning during composition means the controller has working actions before the
    // DisposableEffect first runs. Because the forwarders are remembered, later passes reassign
    // the same instances.
    controller?.clearFiltersAction = installedClearFilters
    controller?.clearSorterAction = installedClearSorter
    controller?.pageAction = installedPage
    controller?.scrollToAction = installedScrollTo
    controller?.sortAction = installedSort
    controller?.filtersAction = installedFilters
    controller?.filtersProvider = installedFiltersProvider
    controller?.sortProvider = installedSortProvider
    controller?.sortersProvider = installedSortersProvider
    controller?.pageProvider = installedPageProvider
    controller?.downloadCsvAction = installedDownloadCsv
    // Keyed only on `controller`, so the effect restarts only when a different controller is
    // passed. The helper is the block's last expression and gets the effect scope, so it returns
    // the effect's disposal result.
    DisposableEffect(controller) {
        NativeDataTable_ETWuuqY_lambda_38_0_30_0(
            controller,
            installedClearFilters,
            installedClearSorter,
            installedPage,
            installedScrollTo,
            installedSort,
            installedFilters,
            installedFiltersProvider,
            installedSortProvider,
            installedSortersProvider,
            installedPageProvider,
            installedDownloadCsv,
            this,
        )
    }
    // Scroll values are keys, so each change relaunches the effect and reports the new position.
    // The vertical value comes from the lazy-list report in virtual mode and from `vScroll`
    // otherwise.
    LaunchedEffect(
        onScroll,
        hScroll.value,
        vScroll.value,
        virtualScroll,
        lazyVerticalScrollTop.value,
    ) {
        onScroll?.invoke(
            hScroll.value,
            if (virtualScroll) lazyVerticalScrollTop.value else vScroll.value,
        )
    }
    // Clipping to the shape before drawing the border keeps rows and the overlay inside the
    // rounded corners when bordered.
    Box(
        modifier =
            Modifier.fillMaxWidth().then(
                if (bordered) {
                    Modifier.clip(shape)
                        .border(1.dp, tokens.borderColor, shape)
                } else Modifier
            ),
    ) {
        // Padding is applied before `horizontalScroll`, so the reserved strip stays fixed below
        // the scrolling content.
        Box(
            modifier =
                Modifier.fillMaxWidth()
                    .padding(
                        bottom = horizontalScrollbarReserve,
                    )
                    .horizontalScroll(hScroll),
        ) {
            // A fixed width of the summed column widths is what lets the parent scroll
            // horizontally. The cell background is painted here only in bordered mode.
            Box(
                modifier =
                    Modifier.width(totalWidth).then(
                        if (bordered) {
                            Modifier.background(tokens.tdColor)
                        } else {
                            Modifier
                        }
                    ),
            ) {
                // Summary rows are built from the displayed rows on each recomposition; without a
                // `summary` function none are shown.
                val summaryRows =
                    summary?.invoke(displayRows.map { displayRow -> displayRow.row }) ?: emptyList()
                // Arguments are positional, so their order must match the surface's parameters.
                // The trailing lambdas route scroll-top, sort, filter, check, expand and resize
                // events to the matching update helpers.
                NativeDataTableSurface(
                    resolved,
                    headerRows,
                    displayRows,
                    allFilteredTreeRows,
                    rowKey,
                    size,
                    tokens,
                    bordered,
                    bottomBordered,
                    singleLine,
                    singleColumn,
                    striped,
                    sortStates,
                    filterState,
                    checkedKeys,
                    selectionMode,
                    expandedKeys,
                    children,
                    indent,
                    cascade,
                    allowCheckingNotLoaded,
                    minHeight,
                    maxHeight,
                    virtualScroll,
                    virtualScrollX,
                    virtualScrollHeader,
                    headerHeight,
                    minRowHeight,
                    heightForRow,
                    vScroll,
                    lazyListState,
                    rowOffsetsPx,
                    summaryRows,
                    summaryPlacement,
                    empty,
                    renderCell,
                    renderExpandIcon,
                    rowProps,
                    rowModifier,
                    loading,
                    stickyExpandedRows,
                    hScroll.value,
                    viewportWidthPx,
                    fixed,
                    { lazyVerticalScrollTop.value = it },
                    { columnValue, order ->
                        NativeDataTable_ETWuuqY_updateSort(
                            sortStates,
                            controlledSortColumns,
                            onUpdateSorter,
                            onUpdateSorters,
                            innerSortStatesState,
                            columnValue,
                            order,
                        )
                    },
                    { column, value ->
                        NativeDataTable_ETWuuqY_updateFilter(
                            leafColumns,
                            innerFilters,
                            onUpdateFilters,
                            pagination,
                            remote,
                            data,
                            rowKey,
                            children,
                            expandedKeys,
                            currentPage,
                            pageSize,
                            paginationBehaviorOnFilter,
                            pageCount,
                            innerPageState,
                            column,
                            value,
                        )
                    },
                    { keys, row, checked ->
                        NativeDataTable_ETWuuqY_updateCheckedRowKeys(
                            checkedRowKeys,
                            allInputRows,
                            onUpdateCheckedRowKeys,
                            onUpdateCheckedRowKeysWithMeta,
                            innerCheckedKeysState,
                            rowKey,
                            keys,
                            row,
                            checked,
                        )
                    },
                    { keys ->
                        NativeDataTable_ETWuuqY_updateExpandedRowKeys(
                            expandedRowKeys,
                            onUpdateExpandedRowKeys,
                            allInputRows,
                            innerExpandedKeysState,
                            rowKey,
                            keys,
                        )
                    },
                    onLoad,
                    { column, width, finished ->
                        NativeDataTable_ETWuuqY_lambda_38_0_32_0_0_6_0(
                            resizableWidths,
                            onUnstableColumnResize,
                            column,
                            width,
                            finished,
                        )
                    },
                    onRowClick,
                )
                // The overlay matches the inner box, which has the full column width, so it covers
                // scrolled-off columns too.
                if (loading) {
                    Box(
                        modifier =
                            Modifier.matchParentSize()
                                .background(
                                    tokens.tdColor.copy(alpha = tokens.opacityLoading)
                                ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Custom loading content replaces the default spinner entirely.
                        if (loadingContent != null) {
                            loadingContent()
                        } else {
                            NativeSpin(
                                size = tokens.loadingSize,
                                color = tokens.loadingColor,
                            )
                        }
                    }
                }
            }
        }
        // Placed outside the horizontally scrolling box, the scrollbar stays pinned at the bottom
        // in the reserved padding instead of scrolling with the content.
        NativeScrollStateHorizontalScrollbar(
            hScroll,
            Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
        )
    }
}
