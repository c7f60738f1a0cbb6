package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Registers the table's actions and state providers on the controller while the table is composed.
internal fun DisposableEffectScope.bindNativeDataTableController(
    controller: NativeDataTableController?,
    innerFilters: SnapshotStateMap<Any?, Any?>,
    onUpdateFilters: ((Map<Any?, Any?>?) -> Unit)?,
    pagination: NativeDataTablePagination?,
    remote: Boolean,
    data: List<Any?>,
    leafColumns: List<NativeDataTableColumn>,
    rowKey: ((Any?) -> Any?)?,
    children: ((Any?) -> List<Any?>?)?,
    expandedKeys: Set<Any?>,
    currentPage: Int,
    pageSize: Int,
    paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    pageCount: Int,
    innerPage: MutableState<Int>,
    sortStates: List<NativeDataTableSortState>,
    controlledSortColumns: List<Any?>,
    onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
    onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    innerSortStates: MutableState<List<NativeDataTableSortState>>,
    horizontalScrollState: ScrollState,
    verticalScrollState: ScrollState,
    filterState: Map<Any?, Any?>,
    sortState: NativeDataTableSortState?,
    displayRows: List<NativeDataTableDisplayRow>,
    getCsvHeader: ((NativeDataTableColumn) -> String)?,
    getCsvCell: ((Any?, NativeDataTableColumn, Int) -> String)?
): DisposableEffectResult {
    // Every action below keeps the arguments passed to this call, such as currentPage, data and
    // pageCount. It goes on using them until this binding runs again with newer values.
    controller?.clearFiltersAction = NativeDataTableClearFiltersAction(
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
    )
    // Both the key and the state are null, which asks updateSort to drop sorting without naming a
    // column.
    controller?.clearSorterAction = {
        updateSort(
            sortStates = sortStates,
            controlledSortColumns = controlledSortColumns,
            onUpdateSorter = onUpdateSorter,
            onUpdateSorters = onUpdateSorters,
            innerSortStates = innerSortStates,
            key = null,
            sortState = null,
        )
    }
    controller?.pageAction = NativeDataTablePageAction(pageCount, pagination, innerPage)
    controller?.scrollToAction = NativeDataTableScrollToAction(horizontalScrollState, verticalScrollState)
    controller?.sortAction = NativeDataTableSortAction(
        leafColumns = leafColumns,
        sortStates = sortStates,
        controlledSortColumns = controlledSortColumns,
        onUpdateSorter = onUpdateSorter,
        onUpdateSorters = onUpdateSorters,
        innerSortStates = innerSortStates,
    )
    controller?.filtersAction = NativeDataTableFiltersAction(
        innerFilters = innerFilters,
        leafColumns = leafColumns,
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
    // The providers return the values captured at bind time, not live reads.
    controller?.filtersProvider = { filterState }
    controller?.sortProvider = { sortState }
    controller?.sortersProvider = { sortStates }
    controller?.pageProvider = { currentPage }
    controller?.downloadCsvAction = NativeDataTableDownloadCsvAction(
        data = data,
        displayRows = displayRows,
        leafColumns = leafColumns,
        getCsvHeader = getCsvHeader,
        getCsvCell = getCsvCell,
    )
    // Leaving composition detaches the controller, so it does not go on calling actions bound to
    // this table's state.
    return onDispose {
        controller?.detach()
    }
}

/**
 * This clears filters through the same commit path as filtersAction, so the pagination-on-filter
 * behaviour and the remote handling apply here too.
 */
internal class NativeDataTableClearFiltersAction(
    private val innerFilters: SnapshotStateMap<Any?, Any?>,
    private val onUpdateFilters: ((Map<Any?, Any?>?) -> Unit)?,
    private val pagination: NativeDataTablePagination?,
    private val remote: Boolean,
    private val data: List<Any?>,
    private val leafColumns: List<NativeDataTableColumn>,
    private val rowKey: ((Any?) -> Any?)?,
    private val children: ((Any?) -> List<Any?>?)?,
    private val expandedKeys: Set<Any?>,
    private val currentPage: Int,
    private val pageSize: Int,
    private val paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    private val pageCount: Int,
    private val innerPage: MutableState<Int>
) : () -> Unit {
    /**
     * An empty updates map is the request for clearing.
     */
    override fun invoke() {
        nativeDataTableCommitFilterState(
            updates = emptyMap(),
            innerFilters = innerFilters,
            onUpdateFilters = onUpdateFilters,
            pagination = pagination,
            remote = remote,
            sourceData = data,
            columns = leafColumns,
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
}

/**
 * This applies the given filter updates through the shared commit path.
 */
internal class NativeDataTableFiltersAction(
    private val innerFilters: SnapshotStateMap<Any?, Any?>,
    private val leafColumns: List<NativeDataTableColumn>,
    private val onUpdateFilters: ((Map<Any?, Any?>?) -> Unit)?,
    private val pagination: NativeDataTablePagination?,
    private val remote: Boolean,
    private val data: List<Any?>,
    private val rowKey: ((Any?) -> Any?)?,
    private val children: ((Any?) -> List<Any?>?)?,
    private val expandedKeys: Set<Any?>,
    private val currentPage: Int,
    private val pageSize: Int,
    private val paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    private val pageCount: Int,
    private val innerPage: MutableState<Int>
) : (Map<Any?, Any?>) -> Unit {
    override fun invoke(filters: Map<Any?, Any?>) {
        nativeDataTableCommitFilterState(
            updates = filters,
            innerFilters = innerFilters,
            onUpdateFilters = onUpdateFilters,
            pagination = pagination,
            remote = remote,
            sourceData = data,
            columns = leafColumns,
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
}

/**
 * The page is set against the pageCount captured at bind time.
 */
internal class NativeDataTablePageAction(
    private val pageCount: Int,
    private val pagination: NativeDataTablePagination?,
    private val innerPage: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(page: Int) {
        setNativeDataTablePage(page, pageCount, pagination, innerPage)
    }
}

internal class NativeDataTableScrollToAction(
    private val horizontalScrollState: ScrollState,
    private val verticalScrollState: ScrollState
) : suspend (Int?, Int?) -> Unit {
    /**
     * Both axes animate in sequence: the horizontal scroll starts only after the vertical
     * animation finishes. A null offset leaves that axis where it is, and a negative offset is
     * clamped to 0.
     */
    override suspend fun invoke(left: Int?, top: Int?) {
        if (top != null) {
            verticalScrollState.animateScrollTo(top.coerceAtLeast(0))
        }

        if (left != null) {
            horizontalScrollState.animateScrollTo(left.coerceAtLeast(0))
        }
    }
}

/**
 * This sets or clears the sort for one column key.
 */
internal class NativeDataTableSortAction(
    private val leafColumns: List<NativeDataTableColumn>,
    private val sortStates: List<NativeDataTableSortState>,
    private val controlledSortColumns: List<Any?>,
    private val onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
    private val onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    private val innerSortStates: MutableState<List<NativeDataTableSortState>>
) : (Any, NativeDataTableSortOrder?) -> Unit {
    override fun invoke(key: Any, order: NativeDataTableSortOrder?) {
        // Only leaf columns are searched, since a group header carries no sort priority here.
        val column = leafColumns.firstOrNull { it.key == key }
        // Priority falls back to 0 when the key matches no leaf column or that column has no
        // sorterPriority.
        val priority = column?.sorterPriority ?: 0
        // A null order gives a null state, which updateSort receives as the request for this key.
        val sortState = order?.let {
            NativeDataTableSortState(
                key = key,
                order = it,
                priority = priority,
            )
        }
        updateSort(
            sortStates = sortStates,
            controlledSortColumns = controlledSortColumns,
            onUpdateSorter = onUpdateSorter,
            onUpdateSorters = onUpdateSorters,
            innerSortStates = innerSortStates,
            key = key,
            sortState = sortState,
        )
    }
}

/**
 * This exports the bound rows and the leaf columns to CSV. A null file name is passed through
 * unchanged.
 */
internal class NativeDataTableDownloadCsvAction(
    private val data: List<Any?>,
    private val displayRows: List<NativeDataTableDisplayRow>,
    private val leafColumns: List<NativeDataTableColumn>,
    private val getCsvHeader: ((NativeDataTableColumn) -> String)?,
    private val getCsvCell: ((Any?, NativeDataTableColumn, Int) -> String)?
) : (String?) -> Unit {
    override fun invoke(fileName: String?) {
        downloadNativeDataTableCsv(fileName, data, displayRows, leafColumns, getCsvHeader, getCsvCell)
    }
}

internal class NativeDataTableVirtualScrollTopChange(
    private val virtualScrollTop: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        virtualScrollTop.value = value
    }
}

/**
 * This updates the width of one resizable column, keyed by column.key.
 */
internal class NativeDataTableColumnResize(
    private val resizableWidths: SnapshotStateMap<Any?, Dp>,
    private val onUnstableColumnResize: ((NativeDataTableColumn, Dp) -> Unit)?
) : (NativeDataTableColumn, Dp, Boolean) -> Unit {
    override fun invoke(column: NativeDataTableColumn, next: Dp, isEnd: Boolean) {
        // The width is stored on every drag step so the column follows the pointer live.
        resizableWidths[column.key] = next
        // The external callback fires once, when the drag ends, with the final width.
        if (isEnd) {
            onUnstableColumnResize?.invoke(column, next)
        }
    }
}

@Composable
private fun NativeDataTableSurfaceSummary(
    summaryCells: List<Any?>,
    columns: List<NativeDataTableColumn>,
    rowHeight: Float,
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
    // No summary row is drawn when there are no summary cells.
    if (summaryCells.isNotEmpty()) {
        // A bottom border alone is enough to draw the summary row's borders.
        NativeDataTableSummaryRow(
            columns = columns,
            summaryCells = summaryCells,
            rowHeight = rowHeight,
            tokens = tokens,
            size = size,
            singleLine = singleLine,
            bordered = bordered || bottomBordered,
            horizontalScrollPx = horizontalScrollPx,
            fixedViewportWidthPx = fixedViewportWidthPx,
            viewportWidthPx = viewportWidthPx,
            fixedMetrics = fixedMetrics,
        )
    }
}

/**
 * Does nothing while loading. "All" and "None" only add or remove allKeys, so keys checked outside
 * that set survive. For example, with checked {a, x} and allKeys {a, b}, All gives {a, x, b} and
 * None gives {x}.
 */
private fun selectNativeDataTableOption(
    loading: Boolean,
    onCheckedChange: (Set<Any?>?, Any?, NativeDataTableCheckAction) -> Unit,
    checkedKeys: Set<Any?>,
    allKeys: Set<Any?>,
    pageSelectableRows: List<NativeDataTableDisplayRow>,
    option: NativeDataTableSelectionOption
) {
    if (loading) return
    when (option.action) {
        NativeDataTableSelectionAction.All -> onCheckedChange(
            checkedKeys + allKeys,
            null,
            NativeDataTableCheckAction.CheckAll,
        )

        NativeDataTableSelectionAction.None -> onCheckedChange(
            checkedKeys - allKeys,
            null,
            NativeDataTableCheckAction.UncheckAll,
        )

        // The custom handler gets only the selectable rows of the current page. Its returned set
        // replaces the checked keys, and the change is reported as CheckAll.
        NativeDataTableSelectionAction.Custom -> onCheckedChange(
            option.onSelect(pageSelectableRows.map { it.row }),
            null,
            NativeDataTableCheckAction.CheckAll,
        )
    }
}
