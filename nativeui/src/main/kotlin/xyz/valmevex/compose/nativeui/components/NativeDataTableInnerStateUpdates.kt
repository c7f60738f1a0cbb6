/*
 * Applies user-driven changes to a data table's sort, page, page size, filters, checked rows and
 * expanded rows, and builds CSV text from its rows. Each update follows one pattern: compute the
 * next value, write it into Compose state only when the caller does not control that value, then
 * pass it to the caller's callbacks. Filter changes all end in updatePageAfterFilter, which
 * recounts the visible rows and may move the page through updatePage. A page size change can also
 * pull the page back through updatePage.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Thin accessors over the MutableState holders; setting value is a snapshot write, so composables
 * reading these holders recompose after a set.
 */
private fun getSortStates(innerSortStates: androidx.compose.runtime.MutableState<List<NativeDataTableSortState>>) = innerSortStates.value
private fun setSortStates(innerSortStates: androidx.compose.runtime.MutableState<List<NativeDataTableSortState>>, v: List<NativeDataTableSortState>) { innerSortStates.value = v }
private fun getPage(innerPage: androidx.compose.runtime.MutableState<Int>) = innerPage.value
private fun setPage(innerPage: androidx.compose.runtime.MutableState<Int>, v: Int) { innerPage.value = v }
private fun getPageSize(innerPageSize: androidx.compose.runtime.MutableState<Int>) = innerPageSize.value
private fun setPageSize(innerPageSize: androidx.compose.runtime.MutableState<Int>, v: Int) { innerPageSize.value = v }
private fun getCheckedKeys(innerCheckedKeys: androidx.compose.runtime.MutableState<Set<Any>>) = innerCheckedKeys.value
private fun setCheckedKeys(innerCheckedKeys: androidx.compose.runtime.MutableState<Set<Any>>, v: Set<Any>) { innerCheckedKeys.value = v }
private fun getExpandedKeys(innerExpandedKeys: androidx.compose.runtime.MutableState<Set<Any>>) = innerExpandedKeys.value
private fun setExpandedKeys(innerExpandedKeys: androidx.compose.runtime.MutableState<Set<Any>>, v: Set<Any>) { innerExpandedKeys.value = v }

private fun updateSort(
    sortStates: List<NativeDataTableSortState>,
    controlledSortColumns: List<NativeDataTableColumn<*>>,
    onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
    onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    innerSortStates: androidx.compose.runtime.MutableState<List<NativeDataTableSortState>>,
    columnKey: Any?,
    next: NativeDataTableSortState?,
) {
    // Both listeners below get this same computed list, whether or not the inner state is written.
    val nextStates = nativeDataTableNextSortStates(sortStates, columnKey, next)
    // A non-empty controlled column list means the caller owns sorting, so the inner list is left
    // untouched and the new list is only reported.
    if (controlledSortColumns.isEmpty()) setSortStates(innerSortStates, nextStates)
    // firstOrNull yields null when nextStates is empty, which the single-sorter listener receives
    // as no sort.
    onUpdateSorter?.invoke(nextStates.firstOrNull())
    onUpdateSorters?.invoke(nextStates)
}

internal fun updatePage(
    pageCount: Int,
    pagination: NativeDataTablePagination?,
    innerPage: androidx.compose.runtime.MutableState<Int>,
    next: Int,
) {
    // Clamps to 1..pageCount, e.g. next 0 becomes 1 and next 9 with pageCount 5 becomes 5;
    // coerceIn throws if pageCount is below 1.
    val target = next.coerceIn(1, pageCount)
    // Inner state is only written when the page is not controlled by the caller.
    if (pagination?.page == null) setPage(innerPage, target)
    // The listener gets the clamped value even when the page is controlled and the inner page was
    // not written.
    pagination?.onUpdatePage?.invoke(target)
}

private fun updatePageSize(
    pagination: NativeDataTablePagination?,
    remotePagination: Boolean,
    treeDisplayRows: List<NativeDataTableDisplayRow<Any>>,
    currentPage: Int,
    innerPageSize: androidx.compose.runtime.MutableState<Int>,
    pageCount: Int,
    innerPage: androidx.compose.runtime.MutableState<Int>,
    next: Int,
) {
    // Page size never drops below 1, so 0 or -5 becomes 1.
    val target = next.coerceAtLeast(1)
    if (pagination?.pageSize == null) setPageSize(innerPageSize, target)
    pagination?.onUpdatePageSize?.invoke(target)
    // With remote pagination the count comes from pagination.itemCount, falling back to the local
    // rows when that is null; local paging always counts the local rows.
    val nextItemCount = if (remotePagination) pagination?.itemCount ?: treeDisplayRows.size else treeDisplayRows.size
    // The clamp inside updatePage uses the old pageCount; since nextPageCount is below currentPage
    // here it passes unchanged, except that a value of 0 would be lifted to 1.
    val nextPageCount = nativeDataTablePageCount(nextItemCount, target)
    // Move back to the last page if the current one no longer exists.
    if (currentPage > nextPageCount) updatePage(pageCount, pagination, innerPage, nextPageCount)
}

private fun <T : Any> updatePageAfterFilter(
    pagination: NativeDataTablePagination?,
    remotePagination: Boolean,
    data: List<T>,
    leafColumns: List<NativeDataTableColumn<T>>,
    rowKey: (T) -> Any?,
    children: (T) -> List<T>,
    expandedKeys: Set<Any>,
    currentPage: Int,
    pageSize: Int,
    behavior: NativeDataTablePaginationBehaviorOnFilter,
    pageCount: Int,
    innerPage: androidx.compose.runtime.MutableState<Int>,
    nextFilters: Map<Any, List<Any>>,
) {
    // Without a pagination config, or with remote pagination, the page is not adjusted here.
    if (pagination == null || remotePagination) return
    // Counts display rows built with the current expanded keys, so the result depends on which
    // tree nodes are open as well as on the filters; every row key must be non-null or the !!
    // throws.
    val nextItemCount = nativeDataTableDisplayRows(
        nativeDataTableApplyFilters(data, leafColumns, nextFilters),
        { rowKey(it)!! },
        children,
        expandedKeys,
    ).size
    val target = nativeDataTablePageAfterFilter(currentPage, nextItemCount, pageSize, behavior)
    // Calling updatePage only on a real change keeps onUpdatePage from firing with the same page.
    if (target != currentPage) {
        updatePage(pageCount, pagination, innerPage, target)
    }
}

private fun <T : Any> updateFilter(
    leafColumns: List<NativeDataTableColumn<T>>,
    innerFilters: androidx.compose.runtime.snapshots.SnapshotStateMap<Any, List<Any>>,
    onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)?,
    pagination: NativeDataTablePagination?,
    remotePagination: Boolean,
    data: List<T>,
    rowKey: (T) -> Any?,
    children: (T) -> List<T>,
    expandedKeys: Set<Any>,
    currentPage: Int,
    pageSize: Int,
    behavior: NativeDataTablePaginationBehaviorOnFilter,
    pageCount: Int,
    innerPage: androidx.compose.runtime.MutableState<Int>,
    columnKey: Any,
    values: List<Any>,
) {
    // Only columns without controlled filterValues keep inner values, and keys matching no column
    // are stored too; an empty list removes the entry instead of storing it.
    if (leafColumns.firstOrNull { it.key == columnKey }?.filterValues == null) {
        if (values.isEmpty()) innerFilters.remove(columnKey) else innerFilters[columnKey] = values
    }
    // Builds the full filter map: the changed column uses the new values, others use controlled
    // values first, then inner ones. E.g. column a controlled ["x"] and column b changed to []
    // gives {a: ["x"]}, since empty lists are dropped.
    val nextFilters = leafColumns.mapNotNull { column ->
        val filtered = if (column.key == columnKey) values else column.filterValues ?: innerFilters[column.key] ?: emptyList()
        if (filtered.isEmpty()) null else column.key to filtered
    }.toMap()
    // The listener receives the whole resolved map, not only the changed column.
    onUpdateFilters?.invoke(nextFilters)
    updatePageAfterFilter(
        pagination = pagination,
        remotePagination = remotePagination,
        data = data,
        leafColumns = leafColumns,
        rowKey = rowKey,
        children = children,
        expandedKeys = expandedKeys,
        currentPage = currentPage,
        pageSize = pageSize,
        behavior = behavior,
        pageCount = pageCount,
        innerPage = innerPage,
        nextFilters = nextFilters,
    )
}

private fun <T : Any> clearFilters(
    innerFilters: androidx.compose.runtime.snapshots.SnapshotStateMap<Any, List<Any>>,
    onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)?,
    pagination: NativeDataTablePagination?,
    remotePagination: Boolean,
    data: List<T>,
    leafColumns: List<NativeDataTableColumn<T>>,
    rowKey: (T) -> Any?,
    children: (T) -> List<T>,
    expandedKeys: Set<Any>,
    currentPage: Int,
    pageSize: Int,
    behavior: NativeDataTablePaginationBehaviorOnFilter,
    pageCount: Int,
    innerPage: androidx.compose.runtime.MutableState<Int>,
) {
    // Reports an empty map and recounts as if no filter were set, whatever controlled filterValues
    // the columns hold.
    innerFilters.clear()
    onUpdateFilters?.invoke(emptyMap())
    updatePageAfterFilter(
        pagination = pagination,
        remotePagination = remotePagination,
        data = data,
        leafColumns = leafColumns,
        rowKey = rowKey,
        children = children,
        expandedKeys = expandedKeys,
        currentPage = currentPage,
        pageSize = pageSize,
        behavior = behavior,
        pageCount = pageCount,
        innerPage = innerPage,
        nextFilters = emptyMap(),
    )
}

private fun <T : Any> replaceFilters(
    innerFilters: androidx.compose.runtime.snapshots.SnapshotStateMap<Any, List<Any>>,
    leafColumns: List<NativeDataTableColumn<T>>,
    onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)?,
    pagination: NativeDataTablePagination?,
    remotePagination: Boolean,
    data: List<T>,
    rowKey: (T) -> Any?,
    children: (T) -> List<T>,
    expandedKeys: Set<Any>,
    currentPage: Int,
    pageSize: Int,
    behavior: NativeDataTablePaginationBehaviorOnFilter,
    pageCount: Int,
    innerPage: androidx.compose.runtime.MutableState<Int>,
    nextFilters: Map<Any, List<Any>>?,
) {
    // Clearing first means columns missing from nextFilters lose their inner values; a null map
    // acts like an empty one.
    innerFilters.clear()
    (nextFilters ?: emptyMap()).forEach { (key, values) ->
        if (values.isNotEmpty() && leafColumns.firstOrNull { it.key == key }?.filterValues == null) {
            innerFilters[key] = values
        }
    }
    // Resolving again lets controlled filterValues override whatever nextFilters gave for those
    // columns.
    val resolvedFilters = leafColumns.mapNotNull { column ->
        val values = column.filterValues ?: innerFilters[column.key] ?: emptyList()
        if (values.isEmpty()) null else column.key to values
    }.toMap()
    onUpdateFilters?.invoke(resolvedFilters)
    updatePageAfterFilter(
        pagination = pagination,
        remotePagination = remotePagination,
        data = data,
        leafColumns = leafColumns,
        rowKey = rowKey,
        children = children,
        expandedKeys = expandedKeys,
        currentPage = currentPage,
        pageSize = pageSize,
        behavior = behavior,
        pageCount = pageCount,
        innerPage = innerPage,
        nextFilters = resolvedFilters,
    )
}

private fun <T : Any> updateChecked(
    checkedRowKeys: Set<Any>?,
    allInputRows: List<T>,
    onUpdateCheckedRowKeys: ((Set<Any>, List<T>) -> Unit)?,
    onUpdateCheckedRowKeysWithMeta: ((Set<Any>, List<T>, NativeDataTableCheckMeta<T>) -> Unit)?,
    innerCheckedKeys: androidx.compose.runtime.MutableState<Set<Any>>,
    rowKey: (T) -> Any?,
    next: Set<Any>,
    row: T,
    action: NativeDataTableCheckAction,
) {
    // A non-null checkedRowKeys means the caller controls checking, so the inner set is not
    // written.
    if (checkedRowKeys == null) setCheckedKeys(innerCheckedKeys, next)
    // Rows are matched by key membership in next, so rows whose key is absent, or null, are left
    // out.
    val selectedRows = allInputRows.filter { rowKey(it) in next }

    onUpdateCheckedRowKeys?.invoke(next, selectedRows)
    // The meta carries the row that triggered the change and the action taken.
    onUpdateCheckedRowKeysWithMeta?.invoke(next, selectedRows, NativeDataTableCheckMeta(row = row, action = action))
}

private fun <T : Any> updateExpanded(
    expandedRowKeys: Set<Any>?,
    onUpdateExpandedRowKeys: ((Set<Any>, List<T>) -> Unit)?,
    allInputRows: List<T>,
    innerExpandedKeys: androidx.compose.runtime.MutableState<Set<Any>>,
    rowKey: (T) -> Any?,
    next: Set<Any>,
) {
    // Same rule as checking: inner expanded keys change only when expandedRowKeys is null.
    if (expandedRowKeys == null) setExpandedKeys(innerExpandedKeys, next)
    onUpdateExpandedRowKeys?.invoke(next, allInputRows.filter { rowKey(it) in next })
}

private fun <T : Any> downloadCsv(
    data: List<T>,
    displayRows: List<NativeDataTableDisplayRow<T>>,
    leafColumns: List<NativeDataTableColumn<T>>,
    getCsvHeader: (NativeDataTableColumn<T>) -> String,
    getCsvCell: (Any?, T, NativeDataTableColumn<T>) -> String,
    options: NativeDataTableCsvOptions,
): String {
    // keepOriginalData exports the data list as passed in; otherwise the rows of the current
    // display rows, in their order.
    val rows = if (options.keepOriginalData) data else displayRows.map { it.row }
    return nativeDataTableGenerateCsv(leafColumns, rows, getCsvHeader, getCsvCell)
}
