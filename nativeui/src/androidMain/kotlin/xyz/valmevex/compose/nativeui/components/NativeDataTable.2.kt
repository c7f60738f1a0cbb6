/*
 * Renders a generic data table whose sort, filters, page, page size, checked keys and expanded
 * keys each come from a caller-supplied value when one is given, and otherwise from remembered
 * inner state. Rows go from data through filtering and sorting, which are both skipped when remote
 * is true. They are then flattened into display rows using the expanded keys, and sliced to the
 * current page when pagination is set and remote is false. The resolved values and the inner state
 * holders are passed positionally to NativeDataTableBody, so their order must match that
 * function's parameters. The pagination bar below shares the updatePage and updatePageSize
 * lambdas.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Data table composable. Keeps the table's remembered state, derives the sorted, filtered,
// expanded and paginated rows, and lays out the table with the pagination bar below it.
@Composable
public fun <T> NativeDataTable(
    columns: List<NativeDataTableColumn<T>>,
    data: List<T>,
    modifier: Modifier = Modifier,
    rowKey: ((T) -> Any)? = { it as Any },
    size: NativeSize? = NativeSize.Medium,
    bordered: Boolean = true,
    bottomBordered: Boolean = !bordered,
    singleLine: Boolean = true,
    singleColumn: Boolean = false,
    striped: Boolean = false,
    remote: Boolean = false,
    loading: Boolean = false,
    minHeight: Dp? = null,
    maxHeight: Dp? = null,
    scrollX: Dp? = null,
    virtualScroll: Boolean = false,
    virtualScrollX: Boolean = false,
    virtualScrollHeader: Boolean = false,
    headerHeight: Dp? = null,
    minRowHeight: Dp? = null,
    heightForRow: ((T, Int) -> Dp)? = null,
    pagination: NativeDataTablePagination? = null,
    paginateSinglePage: Boolean = true,
    paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter? = NativeDataTablePaginationBehaviorOnFilter.Current,
    children: ((T) -> List<T>)? = { emptyList() },
    indent: Dp = 16.dp,
    cascade: Boolean = true,
    allowCheckingNotLoaded: Boolean = false,
    checkedRowKeys: Set<Any>? = null,
    defaultCheckedRowKeys: Set<Any> = emptySet(),
    selectionMode: NativeDataTableSelectionMode? = NativeDataTableSelectionMode.Multiple,
    expandedRowKeys: Set<Any>? = null,
    defaultExpandedRowKeys: Set<Any> = emptySet(),
    defaultExpandAll: Boolean = false,
    stickyExpandedRows: Boolean = false,
    controller: NativeDataTableController? = null,
    summary: ((List<T>) -> List<NativeDataTableSummaryCell>)? = null,
    summaryPlacement: NativeDataTableSummaryPlacement? = NativeDataTableSummaryPlacement.Bottom,
    empty: (@Composable () -> Unit)? = null,
    loadingContent: (@Composable () -> Unit)? = null,
    renderCell: (@Composable (NativeDataTableCellScope<T>.() -> Unit))? = null,
    renderExpandIcon: (@Composable (NativeDataTableExpandIconScope<T>.() -> Unit))? = null,
    rowProps: ((T, Int) -> NativeDataTableRowProps<T>)? = null,
    rowModifier: ((T, Int) -> Modifier)? = null,
    getCsvCell: ((value: Any?, row: T, column: NativeDataTableColumn<T>) -> String)? = null,
    getCsvHeader: ((column: NativeDataTableColumn<T>) -> String)? = null,
    onLoad: ((T) -> Unit)? = null,
    onScroll: ((Int, Int) -> Unit)? = null,
    onUnstableColumnResize: ((NativeDataTableColumn<T>, Dp) -> Unit)? = null,
    onUpdateSorter: ((NativeDataTableSortState?) -> Unit)? = null,
    onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)? = null,
    onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)? = null,
    onUpdateCheckedRowKeys: ((Set<Any>, List<T>) -> Unit)? = null,
    onUpdateCheckedRowKeysWithMeta: ((Set<Any>, List<T>, NativeDataTableCheckMeta<T>) -> Unit)? = null,
    onUpdateExpandedRowKeys: ((Set<Any>, List<T>) -> Unit)? = null,
    onRowClick: ((T) -> Unit)? = null,
) {
    val semantic = NativeThemeDefaults.semantic
    // Styling tokens for the table; the same tokens object goes to both the body and the
    // pagination bar.
    val tokens = semantic.dataTable
    val tableShape = RoundedCornerShape(tokens.borderRadius)

    // Keyed on columns, so a new columns list recomputes the leaf columns and header rows, and
    // also resets the sort, filter and resized-width state below.
    val leafColumns = remember(columns) { columns.nativeDataTableLeafColumns() }
    val headerRows = remember(columns) { columns.nativeDataTableHeaderRows() }
    // The starting sort is made from every leaf column that has a defaultSortOrder, with a missing
    // sorterPriority treated as 0; user sorting is discarded whenever columns changes.
    val innerSort = remember(columns) {
        mutableStateOf(
            leafColumns.mapNotNull { column ->
                column.defaultSortOrder?.let { NativeDataTableSortState(column.key, it, column.sorterPriority ?: 0) }
            },
        )
    }
    val innerFilters = remember(columns) {
        // Only columns with non-empty default filter values get an entry, so a missing key means
        // that column is unfiltered.
        mutableStateMapOf<Any, List<Any>>().apply {
            leafColumns.forEach { column ->
                if (column.defaultFilterValues.isNotEmpty()) {
                    this[column.key] = column.defaultFilterValues
                }
            }
        }
    }
    // The page defaults to 1 and is not clamped here; it is clamped against pageCount when
    // currentPage is computed.
    val innerPage = remember(pagination?.defaultPage) { mutableStateOf(pagination?.defaultPage ?: 1) }
    // A zero or negative default page size is stored as 1.
    val innerPageSize = remember(pagination?.defaultPageSize) { mutableStateOf((pagination?.defaultPageSize ?: 10).coerceAtLeast(1)) }
    // Changing defaultCheckedRowKeys throws away any uncontrolled selection the user has made.
    val innerChecked = remember(defaultCheckedRowKeys) { mutableStateOf(defaultCheckedRowKeys) }
    // Keyed on data as well, so a new data list resets uncontrolled expansion; with
    // defaultExpandAll, every key found through children is expanded.
    val innerExpanded = remember(data, defaultExpandedRowKeys, defaultExpandAll, children) {
        mutableStateOf(
            if (defaultExpandAll) data.nativeDataTableAllKeys(rowKey, children).toSet() else defaultExpandedRowKeys,
        )
    }
    // Widths set by user resizing, keyed by column key and cleared when columns changes.
    val resizedColumnWidths = remember(columns) { mutableStateMapOf<Any, Dp>() }
    val controllerBinding = remember { NativeDataTableControllerBinding<T>() }

    // A column counts as controlled if it sets sortOrderControlled or has a non-null sortOrder; a
    // controlled column whose sortOrder is null adds no sort state.
    val controlledSortedColumns = leafColumns.filter { it.sortOrderControlled || it.sortOrder != null }
    val controlledSortStates = controlledSortedColumns.mapNotNull { column ->
        column.sortOrder?.let { NativeDataTableSortState(column.key, it, column.sorterPriority ?: 0) }
    }
    // If any column is controlled, innerSort is ignored entirely, even when controlled columns
    // produce no states and the result is an empty list (no sorting).
    val activeSortStates = when {
        controlledSortedColumns.isNotEmpty() -> controlledSortStates
        else -> innerSort.value
    }
    // The first entry in list order is taken as the single active sort; the list is not reordered
    // by priority here.
    val activeSort = activeSortStates.firstOrNull()

    // Copying the snapshot map into a plain map lets the remember below be keyed on the map's
    // contents rather than on the one map instance.
    val activeFilters = innerFilters.toMap()
    val effectiveFilters = remember(leafColumns, activeFilters) {
        leafColumns.mapNotNull { column ->
            val values = column.filterValues ?: innerFilters[column.key].orEmpty()
            if (values.isEmpty()) null else column.key to values
        }.toMap()
    }

    // In remote mode the caller is expected to supply rows that are already filtered and sorted,
    // so data passes through unchanged.
    val filteredRows = remember(data, leafColumns, effectiveFilters, remote) {
        if (remote) data else data.nativeDataTableApplyFilters(leafColumns, effectiveFilters)
    }
    val sortedRows = remember(filteredRows, leafColumns, activeSortStates, remote) {
        if (remote) filteredRows else filteredRows.nativeDataTableApplySorters(leafColumns, activeSortStates)
    }
    // Every row of the unfiltered data, children included, independent of filters and sort.
    val allRows = remember(data, children) { data.nativeDataTableAllRows(children) }
    // The display rows as if every key were expanded, which is passed to the body separately from
    // the rows actually shown.
    val allDisplayRows = remember(sortedRows, children, rowKey) {
        sortedRows.nativeDataTableDisplayRows(
            rowKey = rowKey,
            children = children,
            expandedRowKeys = sortedRows.nativeDataTableAllKeys(rowKey, children).toSet(),
        )
    }
    val uncontrolledExpandedRowKeys = innerExpanded.value
    // Controlled expandedRowKeys take precedence over the inner expansion state.
    val displayRows = remember(sortedRows, expandedRowKeys, uncontrolledExpandedRowKeys, children, rowKey) {
        sortedRows.nativeDataTableDisplayRows(rowKey, children, expandedRowKeys ?: uncontrolledExpandedRowKeys)
    }
    // A controlled pageSize wins over the inner one and is also clamped to at least 1.
    val effectivePageSize = (pagination?.pageSize ?: innerPageSize.value).coerceAtLeast(1)
    val itemCountForPagination = if (remote) pagination?.itemCount else displayRows.size
    val pageCount = nativeDataTableResolvedPageCount(
        remote = remote,
        itemCount = pagination?.itemCount,
        pageCount = pagination?.pageCount,
        locallyPaginatedRows = displayRows.size,
        pageSize = effectivePageSize,
    )
    // Clamps a stale page into range; for example, page 7 with a pageCount of 3 shows page 3.
    val currentPage = (pagination?.page ?: innerPage.value).coerceIn(1, pageCount)
    // Without pagination, all display rows are shown; in remote mode, data is taken to already be
    // the current page.
    val paginatedRows = remember(displayRows, pagination, effectivePageSize, currentPage, remote) {
        if (pagination == null || remote) displayRows else displayRows.nativeDataTablePaginate(currentPage, effectivePageSize)
    }
    val effectiveCheckedKeys = checkedRowKeys ?: innerChecked.value
    val effectiveExpandedKeys = expandedRowKeys ?: uncontrolledExpandedRowKeys
    // Clamps the requested page, notifies onPageChange, and writes innerPage only when pg.page is
    // null. Example: with pageCount 4, a request for page 9 reports 4. When pagination is null,
    // nothing happens.
    val updatePage: (Int) -> Unit = remember(pagination, innerPage, pageCount) {
        { page: Int ->
            val nextPage = page.coerceIn(1, pageCount)
            pagination?.let { pg ->
                pg.onPageChange?.invoke(nextPage)
                if (pg.page == null) innerPage.value = nextPage
            }
        }
    }
    // Reports the new size, then recomputes the page count with it. If currentPage no longer fits,
    // the page moves to the last page through updatePage, and onChange and onPageSizeChange are
    // not called on that path. Otherwise the page stays where it is and both of those callbacks
    // receive the new size.
    val updatePageSize: (Int) -> Unit = remember(pagination, remote, displayRows, currentPage, pageCount, innerPage, innerPageSize) {
        { pageSize: Int ->
            pagination?.let { pg ->
                pg.onUpdatePageSize?.invoke(pageSize)
                // Only the inner store is clamped to at least 1; the callbacks and the page-count
                // calculation receive pageSize as requested.
                if (pg.pageSize == null) innerPageSize.value = pageSize.coerceAtLeast(1)
                val nextPageCount = nativeDataTableResolvedPageCount(
                    remote = remote,
                    itemCount = pg.itemCount,
                    pageCount = pg.pageCount,
                    locallyPaginatedRows = displayRows.size,
                    pageSize = pageSize,
                )
                // Uses the updatePage lambda remembered in this composition, so it clamps against
                // that composition's pageCount.
                if (currentPage > nextPageCount) {
                    updatePage(nextPageCount)
                } else {
                    pg.onChange?.invoke(currentPage, pageSize)
                    pg.onPageSizeChange?.invoke(pageSize)
                }
            }
        }
    }
    Column(modifier = modifier.fillMaxWidth()) {
        // BoxWithConstraints provides the constraint scope that is passed to the body as its last
        // argument.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Every argument is positional, so adding or reordering a parameter in
            // NativeDataTableBody needs the same change here.
            NativeDataTableBody(
                resizedColumnWidths,
                leafColumns,
                scrollX,
                minRowHeight,
                tokens,
                size,
                paginatedRows,
                heightForRow,
                controllerBinding,
                innerFilters,
                onUpdateFilters,
                pagination,
                remote,
                data,
                rowKey,
                children,
                effectiveExpandedKeys,
                currentPage,
                effectivePageSize,
                paginationBehaviorOnFilter,
                pageCount,
                innerPage,
                activeSortStates,
                controlledSortedColumns,
                innerSort,
                onUpdateSorter,
                onUpdateSorters,
                virtualScroll,
                effectiveFilters,
                activeSort,
                getCsvHeader,
                getCsvCell,
                controller,
                onScroll,
                bordered,
                tableShape,
                headerRows,
                allDisplayRows,
                bottomBordered,
                singleLine,
                singleColumn,
                striped,
                effectiveCheckedKeys,
                selectionMode,
                indent,
                cascade,
                allowCheckingNotLoaded,
                minHeight,
                maxHeight,
                virtualScrollX,
                virtualScrollHeader,
                headerHeight,
                summary,
                summaryPlacement,
                empty,
                renderCell,
                renderExpandIcon,
                rowProps,
                rowModifier,
                loading,
                stickyExpandedRows,
                checkedRowKeys,
                innerChecked,
                allRows,
                onUpdateCheckedRowKeys,
                onUpdateCheckedRowKeysWithMeta,
                expandedRowKeys,
                innerExpanded,
                onUpdateExpandedRowKeys,
                onLoad,
                onUnstableColumnResize,
                onRowClick,
                loadingContent,
                this,
            )
        }
        // The bar appears only when pagination is set and either paginateSinglePage is true or
        // there is more than one page.
        if (pagination != null && (paginateSinglePage || pageCount > 1)) {
            NativeDataTablePaginationBar(
                pagination = pagination,
                currentPage = currentPage,
                pageCount = pageCount,
                pageSize = effectivePageSize,
                tokens = tokens,
                onPageChange = updatePage,
                onPageSizeChange = updatePageSize,
            )
        }
    }
}
