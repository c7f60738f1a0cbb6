/*
 * The two filter functions both end by passing the new filter map and the table's paging inputs to
 * nativeDataTableUpdatePageAfterFilter. The two key updaters write internal state only when the
 * matching external key set is null, but they invoke their callbacks either way. Before notifying,
 * they resolve the keys back to rows of the given data list.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

// NativeDataTable helpers: clearing and replacing column filters, updating checked and expanded row keys,
// and exporting rows as CSV.

internal fun <T> clearFilters(
  innerFilters: androidx.compose.runtime.snapshots.SnapshotStateMap<Any, List<Any>>,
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
) {
  // Only the uncontrolled filters are cleared here; columns that carry their own filterValues keep
  // them, yet the callback and the page update still receive an empty map.
  innerFilters.clear()
  onUpdateFilters?.invoke(emptyMap())
  nativeDataTableUpdatePageAfterFilter(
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
    nextFilters = emptyMap(),
  )
}

internal fun <T> replaceFilters(
  innerFilters: androidx.compose.runtime.snapshots.SnapshotStateMap<Any, List<Any>>,
  leafColumns: List<NativeDataTableColumn<T>>,
  onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)?,
  pagination: NativeDataTablePagination?,
  remote: Boolean,
  data: List<T>,
  rowKey: (T) -> Any,
  children: (T) -> List<T>?,
  expandedKeys: Set<Any>,
  currentPage: Int,
  pageSize: Int,
  paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
  pageCount: Int,
  innerPage: MutableState<Int>,
  nextFilters: Map<Any, List<Any>>?,
) {
  innerFilters.clear()

  // Only keep uncontrolled filters; columns with their own filterValues are controlled externally.
  val nextActive = nextFilters ?: emptyMap()
  nextActive.forEach { (key, values) ->
    if (values.isEmpty()) return@forEach
    val column = leafColumns.find { it.key == key }
    // A key that matches no leaf column also lands here, because find returns null, so it is kept
    // in innerFilters.
    if (column?.filterValues == null) {
      innerFilters[key] = values
    }
  }

  // The reported map lists only leaf columns, with filterValues taking precedence over inner
  // state. Example: column A has filterValues [1] and column B has none; nextFilters {A: [2], B:
  // [3], C: [4]} leaves innerFilters as {B: [3], C: [4]} and the effective map as {A: [1], B:
  // [3]}.
  val effectiveFilters: Map<Any, List<Any>> = leafColumns.mapNotNull { column ->
    val next = column.filterValues ?: innerFilters[column.key] ?: emptyList()
    if (next.isEmpty()) null else column.key to next
  }.toMap()

  onUpdateFilters?.invoke(effectiveFilters)
  nativeDataTableUpdatePageAfterFilter(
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
    nextFilters = effectiveFilters,
  )
}

internal fun <T> updateChecked(
  checkedRowKeys: Set<Any>?,
  onUpdateCheckedRowKeys: ((Set<Any>, List<T>) -> Unit)?,
  data: List<T>,
  onUpdateCheckedRowKeysWithMeta: ((Set<Any>, List<T>, NativeDataTableCheckMeta<T>) -> Unit)?,
  innerCheckedKeys: MutableState<Set<Any>>,
  rowKey: (T) -> Any,
  next: Set<Any>,
  row: T?,
  action: NativeDataTableCheckAction,
) {
  // When checkedRowKeys is null the table owns the selection; otherwise the new set is only
  // reported, and the caller decides whether to apply it.
  if (checkedRowKeys == null) {
    innerCheckedKeys.value = next
  }
  // Rows are matched from data alone, so a key with no row in data stays in the set but adds
  // nothing to the row list.
  onUpdateCheckedRowKeys?.invoke(next, data.filter { next.contains(rowKey(it)) })
  onUpdateCheckedRowKeysWithMeta?.invoke(
    next,
    data.filter { next.contains(rowKey(it)) },
    NativeDataTableCheckMeta(row = row, action = action),
  )
}

internal fun <T> updateExpanded(
  expandedRowKeys: Set<Any>?,
  onUpdateExpandedRowKeys: ((Set<Any>, List<T>) -> Unit)?,
  data: List<T>,
  innerExpandedKeys: MutableState<Set<Any>>,
  rowKey: (T) -> Any,
  next: Set<Any>,
) {
  // Same ownership rule as checked keys: internal expanded keys change only when expandedRowKeys
  // is null.
  if (expandedRowKeys == null) {
    innerExpandedKeys.value = next
  }
  onUpdateExpandedRowKeys?.invoke(next, data.filter { next.contains(rowKey(it)) })
}

internal fun <T> downloadCsv(
  data: List<T>,
  displayRows: List<NativeDataTableDisplayRow<T>>,
  leafColumns: List<NativeDataTableColumn<T>>,
  getCsvHeader: ((NativeDataTableColumn<T>) -> String)?,
  getCsvCell: ((Any?, T, NativeDataTableColumn<T>) -> String)?,
  options: NativeDataTableCsvOptions,
): String {
  // keepOriginalData exports the whole data list; otherwise it exports the rows of displayRows, in
  // that order. The CSV text is returned, not saved.
  val exportRows = if (options.keepOriginalData) data else displayRows.map { it.row }
  return nativeDataTableGenerateCsv<T>(
    columns = leafColumns,
    data = exportRows,
    getCsvHeader = getCsvHeader,
    getCsvCell = getCsvCell,
  )
}
