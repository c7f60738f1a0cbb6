/*
 * Builds a data table whose sort, filters, page, page size, checked keys and expanded keys are
 * each either controlled by a parameter or held in internal state seeded from the default
 * parameters. Rows pass through filtering, sorting, tree flattening by expanded keys and then page
 * slicing. With remote set, filtering, sorting and slicing return their input unchanged. The
 * resolved values, the internal state holders and the callbacks go to nativeDataTableContent to
 * draw the table, and page changes go through the pagination bar below it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Derives the leaf and header columns, keeps the internal sort, filter, page,
// checked and expansion state, computes the displayed rows and pagination, and
// lays out the table and its pagination bar.
@Composable
fun <T> NativeDataTable(
    columns: List<NativeDataTableColumn<T>>,
    data: List<T>,
    modifier: Modifier = Modifier,
    rowKey: (T) -> Any = { it as Any },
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
    paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter? =
        NativeDataTablePaginationBehaviorOnFilter.Current,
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
    renderCell: (@Composable (NativeDataTableCellScope<T>) -> Unit)? = null,
    renderExpandIcon: (@Composable (NativeDataTableExpandIconScope<T>) -> Unit)? = null,
    rowProps: ((T, Int) -> NativeDataTableRowProps<T>)? = null,
    rowModifier: ((T, Int) -> Modifier)? = null,
    getCsvCell: ((value: Any?, row: T, column: NativeDataTableColumn<T>) -> String)? = null,
    getCsvHeader: ((column: NativeDataTableColumn<T>) -> String)? = null,
    onLoad: ((T) -> Unit)? = null,
    onScroll: ((Int, Int) -> Unit)? = null,
    onUnstableColumnResize: ((column: NativeDataTableColumn<T>, width: Dp) -> Unit)? = null,
    onUpdateSorter: ((NativeDataTableSortState?) -> Unit)? = null,
    onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)? = null,
    onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)? = null,
    onUpdateCheckedRowKeys: ((Set<Any>, List<T>) -> Unit)? = null,
    onUpdateCheckedRowKeysWithMeta: (
        (checkedKeys: Set<Any>, checkedRows: List<T>, meta: NativeDataTableCheckMeta<T>) -> Unit
    )? = null,
    onUpdateExpandedRowKeys: ((Set<Any>, List<T>) -> Unit)? = null,
    onRowClick: ((T) -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.dataTable
    // With children null, every row reports null children; the default parameter returns an empty
    // list instead.
    val childrenOf: (T) -> List<T>? = children ?: { null }
    val shape = RoundedCornerShape(tokens.borderRadius)
    // Leaf and header columns are recomputed only when columns changes by equality.
    val leafColumns = remember(columns) { nativeDataTableLeafColumns(columns) }
    val headerRows = remember(columns) { nativeDataTableHeaderRows(columns) }
    // The initial sort comes from each leaf column's defaultSortOrder, with priority defaulting to
    // 0. It is reset whenever columns changes, which drops any sort the user picked.
    val innerSort = remember(columns) {
        mutableStateOf(
            leafColumns.mapNotNull { column ->
                column.defaultSortOrder?.let {
                    NativeDataTableSortState(
                        columnKey = column.key,
                        order = it,
                        priority = column.sorterPriority ?: 0,
                    )
                }
            },
        )
    }
    // The initial filters come from defaultFilterValues, skipping columns whose default list is
    // empty; they are also reset when columns changes.
    val innerFilters = remember(columns) {
        mutableStateMapOf<Any, List<Any>>().apply {
            leafColumns.forEach { column ->
                if (column.defaultFilterValues.isNotEmpty()) put(column.key, column.defaultFilterValues)
            }
        }
    }
    // Starts at defaultPage, or 1, and resets when defaultPage changes.
    val innerPage = remember(pagination?.defaultPage) { mutableStateOf(pagination?.defaultPage ?: 1) }
    // Defaults to 10 rows and never goes below 1, so a defaultPageSize of 0 becomes 1.
    val innerPageSize = remember(pagination?.defaultPageSize) {
        mutableStateOf((pagination?.defaultPageSize ?: 10).coerceAtLeast(1))
    }
    // Reset to the defaults whenever defaultCheckedRowKeys changes.
    val innerCheckedRowKeys = remember(defaultCheckedRowKeys) { mutableStateOf(defaultCheckedRowKeys) }
    // With defaultExpandAll, the initial set is every key nativeDataTableAllKeys gathers from data
    // and childrenOf. Because data is a remember key, a new data list resets any expansion the
    // user made.
    val innerExpandedRowKeys = remember(data, defaultExpandedRowKeys, defaultExpandAll, children) {
        mutableStateOf(
            if (defaultExpandAll) nativeDataTableAllKeys(data, rowKey, childrenOf).toSet() else defaultExpandedRowKeys,
        )
    }
    // Widths set by column resizing, keyed by column key and discarded when columns changes.
    val resizableWidths = remember(columns) { mutableStateMapOf<Any, Dp>() }

    // A column counts as controlled if it sets sortOrderControlled or a sortOrder. If any column
    // is controlled, innerSort is ignored entirely. For example, one controlled column with
    // sortOrder null yields an empty sort list, so rows stay unsorted even if innerSort has
    // entries.
    val controlledSortColumns = leafColumns.filter { it.sortOrderControlled || it.sortOrder != null }
    val controlledSortStates = controlledSortColumns
        .mapNotNull { column ->
            column.sortOrder?.let {
                NativeDataTableSortState(column.key, it, column.sorterPriority ?: 0)
            }
        }
    val sortStates = if (controlledSortColumns.isNotEmpty()) {
        controlledSortStates
    } else {
        innerSort.value
    }
    // The single sort is the first entry in list order; priority is not consulted here.
    val sort = sortStates.firstOrNull()
    // Reading innerFilters.toMap() both snapshots the state map for the remember key and
    // subscribes to its changes. A column's filterValues overrides its internal entry, and an
    // empty list removes the column from the result.
    val filters = remember(leafColumns, innerFilters.toMap()) {
        leafColumns.mapNotNull { column ->
            val values = column.filterValues ?: innerFilters[column.key].orEmpty()
            if (values.isEmpty()) null else column.key to values
        }.toMap()
    }
    // In remote mode both filtering and sorting return their input unchanged.
    val filteredData = remember(data, leafColumns, filters, remote) {
        if (remote) data else nativeDataTableApplyFilters(data, leafColumns, filters)
    }
    val sortedData = remember(filteredData, leafColumns, sortStates, remote) {
        if (remote) filteredData else nativeDataTableApplySorters(filteredData, leafColumns, sortStates)
    }
    // Having innerExpandedRowKeys.value as a key makes internal expansion changes rebuild the
    // flattened list; controlled expandedRowKeys take precedence when non-null.
    val displayedRows = remember(sortedData, expandedRowKeys, innerExpandedRowKeys.value, rowKey, children) {
        nativeDataTableDisplayRows(
            data = sortedData,
            rowKey = rowKey,
            children = childrenOf,
            expandedKeys = expandedRowKeys ?: innerExpandedRowKeys.value,
        )
    }
    // A controlled pageSize wins over the internal one. clientPageSize clamps it to at least 1, so
    // a size of 0 or less still gives one-row pages.
    val pageSize = pagination?.pageSize ?: innerPageSize.value
    val clientPageSize = pageSize.coerceAtLeast(1)
    val paginationItemCount = if (remote) pagination?.itemCount else displayedRows.size
    val displayedRowCount = displayedRows.size
    val pageCount = nativeDataTableResolvedPageCount(
        remote = remote,
        paginationItemCount = pagination?.itemCount,
        paginationPageCount = pagination?.pageCount,
        localItemCount = displayedRowCount,
        pageSize = clientPageSize,
    )
    // The page is clamped into range, so page 7 with 3 pages shows page 3. coerceIn throws if
    // pageCount is below 1, so the resolved count must be at least 1.
    val currentPage = (pagination?.page ?: innerPage.value).coerceIn(1, pageCount)
    // Only local pagination slices rows; without pagination all displayed rows render, and in
    // remote mode the rows render as given.
    val renderedRows = remember(displayedRows, pagination, remote, clientPageSize, currentPage) {
        if (pagination == null || remote) {
            displayedRows
        } else {
            nativeDataTablePaginate(displayedRows, currentPage, clientPageSize)
        }
    }
    // A non-null checkedRowKeys or expandedRowKeys parameter overrides the internal state
    // completely.
    val checkedKeys = checkedRowKeys ?: innerCheckedRowKeys.value
    val expandedKeys = expandedRowKeys ?: innerExpandedRowKeys.value

    Column(modifier = modifier.fillMaxWidth()) {
        // BoxWithConstraints exposes the available size to the table content.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // displayRows is the current page, while treeDisplayRows is the full flattened list
            // and data is the unfiltered input. Null options are resolved to their defaults here:
            // size to Medium, selection mode to Multiple, summary placement to Bottom and filter
            // behavior to Current.
            nativeDataTableContent(
                resizableWidths = resizableWidths,
                leafColumns = leafColumns,
                scrollX = scrollX,
                controller = controller,
                filterState = filters,
                sortState = sort,
                sortStates = sortStates,
                currentPage = currentPage,
                pageCount = pageCount,
                displayRows = renderedRows,
                innerFilters = innerFilters,
                onUpdateFilters = onUpdateFilters,
                pagination = pagination,
                remote = remote,
                data = data,
                rowKey = rowKey,
                children = childrenOf,
                expandedKeys = expandedKeys,
                pageSize = clientPageSize,
                paginationBehaviorOnFilter = paginationBehaviorOnFilter ?: NativeDataTablePaginationBehaviorOnFilter.Current,
                innerPage = innerPage,
                controlledSortColumns = controlledSortColumns,
                innerSortStates = innerSort,
                onUpdateSorter = onUpdateSorter,
                onUpdateSorters = onUpdateSorters,
                getCsvHeader = getCsvHeader,
                getCsvCell = getCsvCell,
                onScroll = onScroll,
                virtualScroll = virtualScroll,
                bordered = bordered,
                shape = shape,
                tokens = tokens,
                headerRows = headerRows,
                treeDisplayRows = displayedRows,
                size = size ?: NativeSize.Medium,
                bottomBordered = bottomBordered,
                singleLine = singleLine,
                singleColumn = singleColumn,
                striped = striped,
                checkedKeys = checkedKeys,
                selectionMode = selectionMode ?: NativeDataTableSelectionMode.Multiple,
                indent = indent,
                cascade = cascade,
                allowCheckingNotLoaded = allowCheckingNotLoaded,
                minHeight = minHeight,
                maxHeight = maxHeight,
                virtualScrollX = virtualScrollX,
                virtualScrollHeader = virtualScrollHeader,
                headerHeight = headerHeight,
                minRowHeight = minRowHeight,
                heightForRow = heightForRow,
                summary = summary,
                summaryPlacement = summaryPlacement ?: NativeDataTableSummaryPlacement.Bottom,
                empty = empty,
                renderCell = renderCell,
                renderExpandIcon = renderExpandIcon,
                rowProps = rowProps,
                rowModifier = rowModifier,
                loading = loading,
                stickyExpandedRows = stickyExpandedRows,
                checkedRowKeys = checkedRowKeys,
                innerCheckedKeys = innerCheckedRowKeys,
                onUpdateCheckedRowKeys = onUpdateCheckedRowKeys,
                onUpdateCheckedRowKeysWithMeta = onUpdateCheckedRowKeysWithMeta,
                expandedRowKeys = expandedRowKeys,
                innerExpandedKeys = innerExpandedRowKeys,
                onUpdateExpandedRowKeys = onUpdateExpandedRowKeys,
                onLoad = onLoad,
                onUnstableColumnResize = onUnstableColumnResize,
                onRowClick = onRowClick,
                loadingContent = loadingContent,
            )
        }

        // The bar is hidden only when paginateSinglePage is false and there is at most one page.
        if (pagination != null && (paginateSinglePage || pageCount > 1)) {
            // Page and page size changes go through helpers that receive the internal page state,
            // so an uncontrolled table can update itself. The page size helper also gets the
            // current page and the displayed rows.
            NativeDataTablePaginationBar(
                pagination = pagination,
                currentPage = currentPage,
                pageCount = pageCount,
                pageSize = clientPageSize,
                tokens = tokens,
                onUpdatePage = { next ->
                    nativeDataTableUpdatePage(pageCount, pagination, innerPage, next)
                },
                onUpdatePageSize = { next ->
                    nativeDataTableUpdatePageSize(
                        pagination,
                        remote,
                        displayedRows,
                        currentPage,
                        innerPageSize,
                        pageCount,
                        innerPage,
                        next,
                    )
                },
            )
        }
    }
}
