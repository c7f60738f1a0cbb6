/*
 * Lays out a data table inside a constraint-aware box. The leaf columns are resolved to concrete
 * widths against the available width, and the sum of those widths sets the width of an inner box
 * that scrolls horizontally. Row pixel offsets are computed once per set of inputs, so the
 * controller's scroll action and the virtual body share the same row geometry. A disposable effect
 * binds controller actions whenever the visible table state changes, and a launched effect reports
 * scroll positions. Remembered sort, filter, check, expand and resize callbacks go to
 * NativeDataTableSurface, and a loading overlay and a horizontal scrollbar are drawn over it.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

// Content of the NativeDataTable box: resolves the column widths, sets up the
// scroll states and effects, and draws the table surface with its loading overlay
// and horizontal scrollbar.
@Composable
internal fun <T> BoxWithConstraintsScope.nativeDataTableContent(
    resizableWidths: SnapshotStateMap<Any, Dp>,
    leafColumns: List<NativeDataTableColumn<T>>,
    scrollX: Dp?,
    controller: NativeDataTableController?,
    filterState: Map<Any, List<Any>>,
    sortState: NativeDataTableSortState?,
    sortStates: List<NativeDataTableSortState>,
    currentPage: Int,
    pageCount: Int,
    displayRows: List<NativeDataTableDisplayRow<T>>,
    innerFilters: SnapshotStateMap<Any, List<Any>>,
    onUpdateFilters: ((filters: Map<Any, List<Any>>) -> Unit)?,
    pagination: NativeDataTablePagination?,
    remote: Boolean,
    data: List<T>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>?,
    expandedKeys: Set<Any>,
    pageSize: Int,
    paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    innerPage: MutableState<Int>,
    controlledSortColumns: List<*>,
    innerSortStates: MutableState<List<NativeDataTableSortState>>,
    onUpdateSorter: ((sorter: NativeDataTableSortState?) -> Unit)?,
    onUpdateSorters: ((sorters: List<NativeDataTableSortState>) -> Unit)?,
    getCsvHeader: ((col: NativeDataTableColumn<T>) -> String)?,
    getCsvCell: ((value: Any?, row: T, col: NativeDataTableColumn<T>) -> String)?,
    onScroll: ((x: Int, y: Int) -> Unit)?,
    virtualScroll: Boolean,
    bordered: Boolean,
    shape: RoundedCornerShape,
    tokens: NativeDataTableTokens,
    headerRows: List<List<NativeDataTableHeaderCellInfo<T>>>,
    treeDisplayRows: List<NativeDataTableDisplayRow<T>>,
    size: NativeSize,
    bottomBordered: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    striped: Boolean,
    checkedKeys: Set<Any>,
    selectionMode: NativeDataTableSelectionMode,
    indent: Dp,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    minHeight: Dp?,
    maxHeight: Dp?,
    virtualScrollX: Boolean,
    virtualScrollHeader: Boolean,
    headerHeight: Dp?,
    minRowHeight: Dp?,
    heightForRow: ((T, Int) -> Dp)?,
    summary: ((List<T>) -> List<NativeDataTableSummaryCell>)?,
    summaryPlacement: NativeDataTableSummaryPlacement,
    empty: (@Composable () -> Unit)?,
    renderCell: (@Composable (NativeDataTableCellScope<T>) -> Unit)?,
    renderExpandIcon: (@Composable (NativeDataTableExpandIconScope<T>) -> Unit)?,
    rowProps: ((T, Int) -> NativeDataTableRowProps<T>)?,
    rowModifier: ((T, Int) -> Modifier)?,
    loading: Boolean,
    stickyExpandedRows: Boolean,
    checkedRowKeys: Set<Any>?,
    innerCheckedKeys: MutableState<Set<Any>>,
    onUpdateCheckedRowKeys: ((keys: Set<Any>, rows: List<T>) -> Unit)?,
    onUpdateCheckedRowKeysWithMeta: ((keys: Set<Any>, rows: List<T>, meta: NativeDataTableCheckMeta<T>) -> Unit)?,
    expandedRowKeys: Set<Any>?,
    innerExpandedKeys: MutableState<Set<Any>>,
    onUpdateExpandedRowKeys: ((keys: Set<Any>, rows: List<T>) -> Unit)?,
    onLoad: ((row: T) -> Unit)?,
    onUnstableColumnResize: ((column: NativeDataTableColumn<T>, width: Dp) -> Unit)?,
    onRowClick: ((row: T) -> Unit)?,
    loadingContent: (@Composable () -> Unit)?,
) {
    // Density converts dp to pixels for the row offsets and the viewport width. It is also a
    // remember key, so widths and offsets are recomputed when it changes.
    val density = LocalDensity.current
    // The resizable widths are copied with toMap() so the key compares by contents. A resize
    // writes a new width into resizableWidths, which gives an unequal key and re-resolves the
    // columns. Reading the map here also makes this composition observe its writes.
    val resolvedColumns = remember(
        leafColumns,
        maxWidth,
        scrollX,
        density,
        resizableWidths.toMap(),
    ) {
        nativeDataTableResolveColumns(
            leafColumns,
            scrollX,
            maxWidth,
            density,
            resizableWidths.toMap(),
        )
    }
    // Sums the resolved widths. For example, columns of 120, 80 and 200 dp give 400 dp. When this
    // exceeds maxWidth, the horizontal scroll state gets a positive maxValue.
    val tableWidth = resolvedColumns.fold(0.dp) { acc, column -> acc + column.width }
    // Recomputed only when the resolved columns or the density change, then handed to the surface
    // unchanged.
    val fixedMetrics = remember(resolvedColumns, density) {
        nativeDataTableFixedMetrics(
            columns = resolvedColumns,
            density = density,
        )
    }
    // The visible width in whole pixels, passed to the surface as viewportWidthPx. For example,
    // 360 dp at density 2 gives 720.
    val horizontalViewport = with(density) { maxWidth.roundToPx() }
    val horizontalState = rememberScrollState()
    // Drives the body's vertical scrolling when virtualScroll is off. The controller can also
    // animate it.
    val verticalState = rememberScrollState()
    // The virtual body's list state and row offsets live here, so the controller's scrollTo can
    // move the virtual rows.
    val virtualListState = rememberLazyListState()
    // Pixel offset of the top of every row, plus the total height as the last entry.
    val virtualRowOffsets = remember(displayRows, minRowHeight, tokens, size, heightForRow, density) {
        // minRowHeight, when set, replaces the token height for the current size. It is the
        // fallback given to nativeDataTableResolvedRowHeight with each row's own height.
        val rowHeight = minRowHeight ?: tokens.rowHeight(size)
        // For example, rows resolving to 40, 40 and 60 px give [0, 40, 80, 140]. The list always
        // has displayRows.size + 1 entries, so an empty table yields [0]. Each row is rounded to
        // pixels on its own, so the last entry is the sum of the rounded heights.
        buildList {
            var offset = 0
            add(offset)
            displayRows.forEach { displayRow ->
                offset += with(density) {
                    nativeDataTableResolvedRowHeight(heightForRow?.invoke(displayRow.row, displayRow.rowIndex), rowHeight).roundToPx()
                }
                add(offset)
            }
        }
    }
    // Scroll top reported by the virtual body through onVirtualScrollChange. onScroll reports it
    // in place of verticalState.value when virtualScroll is on.
    val virtualScrollTop = remember { mutableStateOf(0) }
    // Leaves room below the scrolled content for the horizontal scrollbar while it is shown.
    val horizontalScrollbarSpace = if (horizontalState.maxValue > 0) {
        NativeThemeDefaults.semantic.scrollbar.height + 4.dp
    } else {
        0.dp
    }

    // Runs the binding on first composition and again whenever any listed key changes, disposing
    // the previous result first. Values such as data, pagination, rowKey or the CSV callbacks are
    // not keys. The bound actions keep whatever those held when one of the keys last changed.
    DisposableEffect(
        controller,
        filterState,
        sortState,
        sortStates,
        currentPage,
        pageCount,
        displayRows,
        horizontalState,
        verticalState,
        virtualScroll,
        virtualRowOffsets,
    ) {
        bindNativeDataTableController(
            controller = controller,
            innerFilters = innerFilters,
            onUpdateFilters = onUpdateFilters,
            pagination = pagination,
            remote = remote,
            data = data,
            leafColumns = leafColumns,
            rowKey = rowKey,
            children = children,
            expandedKeys = expandedKeys,
            currentPage = currentPage,
            pageSize = pageSize,
            paginationBehaviorOnFilter = paginationBehaviorOnFilter,
            pageCount = pageCount,
            innerPage = innerPage,
            sortStates = sortStates,
            controlledSortColumns = controlledSortColumns,
            onUpdateSorter = onUpdateSorter,
            onUpdateSorters = onUpdateSorters,
            innerSortStates = innerSortStates,
            horizontalScrollState = horizontalState,
            verticalScrollState = verticalState,
            virtualScroll = virtualScroll,
            virtualListState = virtualListState,
            virtualRowOffsets = virtualRowOffsets,
            filterState = filterState,
            sortState = sortState,
            displayRows = displayRows,
            getCsvHeader = getCsvHeader,
            getCsvCell = getCsvCell,
        )
    }

    // Restarts on every scroll position change and calls onScroll once per change with the current
    // x and y. All three positions start at 0, so the first composition reports (0, 0) when
    // onScroll is set.
    LaunchedEffect(onScroll, horizontalState.value, verticalState.value, virtualScroll, virtualScrollTop.value) {
        onScroll?.invoke(
            horizontalState.value,
            if (virtualScroll) virtualScrollTop.value else verticalState.value,
        )
    }

    // Holds both the scrolling content and the scrollbar, so the scrollbar can be aligned to the
    // bottom edge over the reserved strip. The border and clip are applied only when bordered.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (bordered) {
                    Modifier
                        .clip(shape)
                        .border(1.dp, tokens.borderColor, shape)
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
            // The bottom padding comes before horizontalScroll, so the reserved strip lies outside
            // the scrolled content and is left free for the scrollbar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = horizontalScrollbarSpace)
                    .horizontalScroll(horizontalState),
                contentAlignment = Alignment.TopStart,
            ) {
                // The fixed tableWidth gives horizontalScroll content wider than the viewport
                // whenever the columns need it. The tdColor background is painted only when
                // bordered.
                Box(
                    modifier = Modifier
                        .width(tableWidth)
                        .then(if (!bordered) Modifier else Modifier.background(tokens.tdColor)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Recomputed on every recomposition from the rows currently displayed, not
                    // from all data. A null summary yields an empty list.
                    val summaryFixedRows = summary?.invoke(displayRows.map { it.row }).orEmpty()
                    // Keyed on the state object alone, so the same lambda instance is reused
                    // across recompositions.
                    val updateVirtualScrollTop = remember(virtualScrollTop) {
                        { value: Int -> virtualScrollTop.value = value }
                    }
                    // Rebuilt only when a value the sort helper reads changes, so a click always
                    // applies the latest sort states and callbacks.
                    val updateSort = remember(sortStates, controlledSortColumns, innerSortStates, onUpdateSorter, onUpdateSorters) {
                        { columnKey: Any?, next: NativeDataTableSortState? ->
                            nativeDataTableUpdateSort(
                                sortStates = sortStates,
                                controlledSortColumns = controlledSortColumns,
                                onUpdateSorter = onUpdateSorter,
                                onUpdateSorters = onUpdateSorters,
                                innerSortStates = innerSortStates,
                                columnKey = columnKey,
                                next = next,
                            )
                        }
                    }
                    // Every constructor argument of NativeDataTableUpdateFilter is a key, so the
                    // callback is rebuilt whenever any captured value changes.
                    val updateFilters = remember(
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
                        innerPage,
                    ) {
                        NativeDataTableUpdateFilter(
                            leafColumns = leafColumns,
                            innerFilters = innerFilters,
                            onUpdateFilters = onUpdateFilters,
                            pagination = pagination,
                            remote = remote,
                            data = data,
                            rowKey = rowKey,
                            children = children,
                            expandedKeys = expandedKeys,
                            currentPage = currentPage,
                            pageSize = pageSize,
                            paginationBehaviorOnFilter = paginationBehaviorOnFilter,
                            pageCount = pageCount,
                            innerPage = innerPage,
                        )
                    }
                    // Rebuilt only when the controlled keys, the inner state, the callbacks, the
                    // data or rowKey change.
                    val updateChecked = remember(
                        checkedRowKeys,
                        innerCheckedKeys,
                        onUpdateCheckedRowKeys,
                        data,
                        rowKey,
                        onUpdateCheckedRowKeysWithMeta,
                    ) {
                        NativeDataTableUpdateChecked(
                            checkedRowKeys = checkedRowKeys,
                            onUpdateCheckedRowKeys = onUpdateCheckedRowKeys,
                            data = data,
                            onUpdateCheckedRowKeysWithMeta = onUpdateCheckedRowKeysWithMeta,
                            innerCheckedKeys = innerCheckedKeys,
                            rowKey = rowKey,
                        )
                    }
                    // Same pattern as updateChecked, but for expanded row keys.
                    val updateExpanded = remember(expandedRowKeys, innerExpandedKeys, onUpdateExpandedRowKeys, data, rowKey) {
                        NativeDataTableUpdateExpanded(
                            expandedRowKeys = expandedRowKeys,
                            onUpdateExpandedRowKeys = onUpdateExpandedRowKeys,
                            data = data,
                            innerExpandedKeys = innerExpandedKeys,
                            rowKey = rowKey,
                        )
                    }
                    // Its writes to resizableWidths change the toMap() key above, which
                    // re-resolves the column widths.
                    val resizeColumn = remember(resizableWidths, onUnstableColumnResize) {
                        NativeDataTableColumnResize(resizableWidths, onUnstableColumnResize)
                    }

                    // Receives the current horizontal offset and viewport width in pixels. Because
                    // horizontalState.value is read here, this content recomposes on every
                    // horizontal scroll.
                    NativeDataTableSurface(
                        columns = resolvedColumns,
                        headerRows = headerRows,
                        rows = displayRows,
                        allRows = treeDisplayRows,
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
                        indent = indent,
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
                        verticalScrollState = verticalState,
                        virtualListState = virtualListState,
                        virtualRowOffsets = virtualRowOffsets,
                        summaryCells = summaryFixedRows,
                        summaryPlacement = summaryPlacement,
                        empty = empty,
                        renderCell = renderCell,
                        renderExpandIcon = renderExpandIcon,
                        rowProps = rowProps,
                        rowModifier = rowModifier,
                        loading = loading,
                        stickyExpandedRows = stickyExpandedRows,
                        horizontalScrollPx = horizontalState.value,
                        viewportWidthPx = horizontalViewport,
                        fixedMetrics = fixedMetrics,
                        onVirtualScrollChange = updateVirtualScrollTop,
                        onSortChange = updateSort,
                        onFilterChange = updateFilters,
                        onCheckedChange = updateChecked,
                        onExpandedChange = updateExpanded,
                        onLoad = onLoad,
                        onColumnResize = resizeColumn,
                        onRowClick = onRowClick,
                    )

                    // matchParentSize sizes the overlay to the table box without changing its
                    // measured size. Being declared after the surface, it is drawn on top of it.
                    if (loading) {
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(tokens.tdColor.copy(alpha = tokens.opacityLoading)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // A supplied loadingContent replaces the default spinner.
                            loadingContent?.invoke() ?: NativeSpin(
                                size = tokens.loadingSize,
                                color = tokens.loadingColor,
                            )
                        }
                    }
                }
            }

        // A sibling of the scrolling box inside the outer box. It stays fixed while the content
        // scrolls and sits in the padded strip at the bottom.
        NativeScrollStateHorizontalScrollbar(
            state = horizontalState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(),
        )
    }
}
