/*
 * Builds the callable objects that the table hands to its controller and surface.
 * bindNativeDataTableController fills each controller slot with an action or provider built from
 * the values passed in. It then returns a disposable wrapping the controller. With a null
 * controller, every assignment is skipped by the safe call. Most action classes implement function
 * types, so they fit wherever a lambda is expected. They forward to shared update helpers rather
 * than changing table state themselves. The file also gates the summary row on having cells and
 * applies selection-menu options to the checked key set.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Registers the table's actions and state providers on the controller while the table is composed.
internal fun <T> DisposableEffectScope.bindNativeDataTableController(
    controller: NativeDataTableController?,
    innerFilters: SnapshotStateMap<Any, List<Any>>,
    onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)?,
    pagination: NativeDataTablePagination?,
    remote: Boolean,
    data: List<T>,
    leafColumns: List<NativeDataTableColumn<T>>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>?,
    expandedKeys: Set<Any>,
    currentPage: Int,
    pageSize: Int,
    paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    pageCount: Int,
    innerPage: MutableState<Int>,
    sortStates: List<NativeDataTableSortState>,
    controlledSortColumns: List<*>,
    onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
    onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    innerSortStates: MutableState<List<NativeDataTableSortState>>,
    horizontalScrollState: ScrollState,
    verticalScrollState: ScrollState,
    virtualScroll: Boolean,
    virtualListState: LazyListState,
    virtualRowOffsets: List<Int>,
    filterState: Map<Any, List<Any>>,
    sortState: NativeDataTableSortState?,
    displayRows: List<NativeDataTableDisplayRow<T>>,
    getCsvHeader: ((NativeDataTableColumn<T>) -> String)?,
    getCsvCell: ((Any?, T, NativeDataTableColumn<T>) -> String)?
): DisposableEffectResult {
    // The filter actions receive their inputs positionally, so argument order must match each
    // constructor.
    controller?.clearFiltersAction = ClearFiltersAction(
        innerFilters, onUpdateFilters, pagination, remote, data, leafColumns, rowKey, children, expandedKeys,
        currentPage, pageSize, paginationBehaviorOnFilter, pageCount, innerPage,
    )
    // A null columnKey together with a null next state is how the sort helper is asked to clear
    // sorting entirely.
    controller?.clearSorterAction = {
        nativeDataTableUpdateSort(
            sortStates = sortStates,
            controlledSortColumns = controlledSortColumns,
            onUpdateSorter = onUpdateSorter,
            onUpdateSorters = onUpdateSorters,
            innerSortStates = innerSortStates,
            columnKey = null,
            next = null,
        )
    }
    controller?.pageAction = NativeDataTablePageAction(pageCount, pagination, innerPage)
    controller?.scrollToAction = NativeDataTableScrollToAction(
        horizontalScrollState, verticalScrollState, virtualScroll, virtualListState, virtualRowOffsets,
    )
    controller?.sortAction = NativeDataTableSortAction(
        leafColumns = leafColumns,
        sortStates = sortStates,
        controlledSortColumns = controlledSortColumns,
        onUpdateSorter = onUpdateSorter,
        onUpdateSorters = onUpdateSorters,
        innerSortStates = innerSortStates,
    )
    controller?.filtersAction = ReplaceFiltersAction(
        innerFilters, leafColumns, onUpdateFilters, pagination, remote, data, rowKey, children, expandedKeys,
        currentPage, pageSize, paginationBehaviorOnFilter, pageCount, innerPage,
    )
    // Each provider returns the value captured at bind time. It stays current because filterState,
    // sortState, sortStates and currentPage are all keys of the effect that calls this function.
    controller?.filtersProvider = { filterState }
    controller?.sortProvider = { sortState }
    controller?.sortersProvider = { sortStates }
    controller?.pageProvider = { currentPage }
    // Receives both the full data and the displayed rows, along with the optional header and cell
    // formatters.
    controller?.downloadCsvAction = DownloadCsvAction(data, displayRows, leafColumns, getCsvHeader, getCsvCell)
    return NativeDataTableControllerDisposable(controller)
}

/**
 * Keeps pageCount and pagination as they were at bind time and forwards each requested page to
 * nativeDataTableUpdatePage.
 */
internal class NativeDataTablePageAction(
    private val pageCount: Int,
    private val pagination: NativeDataTablePagination?,
    private val innerPage: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(page: Int) {
        nativeDataTableUpdatePage(pageCount, pagination, innerPage, page)
    }
}

internal class NativeDataTableScrollToAction(
    private val horizontalScrollState: ScrollState,
    private val verticalScrollState: ScrollState,
    private val virtualScroll: Boolean,
    private val virtualListState: LazyListState,
    private val virtualRowOffsets: List<Int>
) : suspend (Int?, Int?) -> Unit {
    /**
     * Both axes animate in sequence: the horizontal scroll starts only after the vertical
     * animation finishes. A null offset leaves that axis where it is, and a negative offset is
     * clamped to 0. With virtual scrolling the rows jump to the top offset instead of animating.
     */
    override suspend fun invoke(left: Int?, top: Int?) {
        // With virtual scrolling, the top offset is resolved through the same offset list the
        // virtual body uses, so row geometry matches what is drawn.
        if (top != null && virtualScroll) {
            // The lazy list scrolls by item, so the pixel top is mapped to a row index plus an
            // offset inside that row.
            val target = nativeDataTableVirtualScrollTarget(virtualRowOffsets, top)
            virtualListState.scrollToItem(target.index, target.offsetPx)
        } else if (top != null) {
            verticalScrollState.animateScrollTo(top.coerceAtLeast(0))
        }

        // This runs only after the vertical step returns, because the suspend calls are sequential
        // within one coroutine.
        if (left != null) {
            horizontalScrollState.animateScrollTo(left.coerceAtLeast(0))
        }
    }
}

internal class NativeDataTableSortAction<T>(
    private val leafColumns: List<NativeDataTableColumn<T>>,
    private val sortStates: List<NativeDataTableSortState>,
    private val controlledSortColumns: List<*>,
    private val onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
    private val onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    private val innerSortStates: MutableState<List<NativeDataTableSortState>>
) : (Any, NativeDataTableSortOrder?) -> Unit {
    override fun invoke(key: Any, order: NativeDataTableSortOrder?) {
        // An unknown key finds no column, so the priority falls back to 0. The state is still
        // built with the given key.
        val column = leafColumns.firstOrNull { it.key == key }
        val priority = column?.sorterPriority ?: 0
        // A null order produces a null next state. The helper then treats it as removing the sort
        // for that column.
        val sortState = order?.let {
            NativeDataTableSortState(
                columnKey = key,
                order = it,
                priority = priority,
            )
        }
        nativeDataTableUpdateSort(
            sortStates = sortStates,
            controlledSortColumns = controlledSortColumns,
            onUpdateSorter = onUpdateSorter,
            onUpdateSorters = onUpdateSorters,
            innerSortStates = innerSortStates,
            columnKey = key,
            next = sortState,
        )
    }
}

/**
 * Writes each reported virtual scroll top into the shared state that onScroll reads.
 */
internal class NativeDataTableVirtualScrollTopChange(
    private val virtualScrollTop: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        virtualScrollTop.value = value
    }
}

internal class NativeDataTableColumnResize<T>(
    private val resizableWidths: SnapshotStateMap<Any, Dp>,
    private val onUnstableColumnResize: ((NativeDataTableColumn<T>, Dp) -> Unit)?
) : (NativeDataTableColumn<T>, Dp, Boolean) -> Unit {
    /**
     * Every drag step updates the live width, but the callback fires only on the step marked
     * isEnd. For example, steps to 110, 125 and 140 dp, with only the last marked isEnd, write the
     * map three times and notify once with 140 dp.
     */
    override fun invoke(column: NativeDataTableColumn<T>, next: Dp, isEnd: Boolean) {
        resizableWidths[column.key] = next
        if (isEnd) {
            onUnstableColumnResize?.invoke(column, next)
        }
    }
}

@Composable
internal fun <T> NativeDataTableSurfaceSummary(
    summaryCells: List<NativeDataTableSummaryCell>,
    columns: List<NativeDataTableResolvedColumn<T>>,
    rowHeight: Dp,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    singleLine: Boolean,
    bordered: Boolean,
    bottomBordered: Boolean,
    horizontalScrollPx: Int,
    fixedViewportWidthPx: Int,
    viewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics
) {
    // No summary row is composed when there are no cells. The fixed viewport width becomes the
    // row's viewportWidthPx, and the full viewport becomes its shadowViewportWidthPx.
    if (summaryCells.isNotEmpty()) {
        NativeDataTableSummaryRow(
            columns = columns,
            summaryCells = summaryCells,
            height = rowHeight,
            tokens = tokens,
            size = size,
            singleLine = singleLine,
            drawBottom = bordered || bottomBordered,
            horizontalScrollPx = horizontalScrollPx,
            viewportWidthPx = fixedViewportWidthPx,
            shadowViewportWidthPx = viewportWidthPx,
            fixedMetrics = fixedMetrics,
        )
    }
}

internal fun <T> selectNativeDataTableOption(
    loading: Boolean,
    onCheckedChange: (Set<Any>, T?, NativeDataTableCheckAction) -> Unit,
    checkedKeys: Set<Any>,
    allKeys: Set<Any>,
    pageSelectableRows: List<NativeDataTableDisplayRow<T>>,
    option: NativeDataTableSelectionOption<T>
) {
    // Selection options do nothing while the table is loading.
    if (loading) return
    when (option.action) {
        // Adds all keys while keeping those already checked. For example, checked {a} with allKeys
        // {b, c} gives {a, b, c}.
        NativeDataTableSelectionAction.All -> onCheckedChange(
            checkedKeys + allKeys,
            null,
            NativeDataTableCheckAction.CheckAll,
        )

        // Removes only the keys in allKeys. For example, checked {a, b} minus allKeys {b, c}
        // leaves {a}.
        NativeDataTableSelectionAction.None -> onCheckedChange(
            checkedKeys - allKeys,
            null,
            NativeDataTableCheckAction.UncheckAll,
        )

        // The set returned by onSelect, built from the selectable rows on the page, replaces the
        // checked keys outright and is reported as CheckAll.
        NativeDataTableSelectionAction.Custom -> onCheckedChange(
            option.onSelect(pageSelectableRows.map { it.row }),
            null,
            NativeDataTableCheckAction.CheckAll,
        )
    }
}
