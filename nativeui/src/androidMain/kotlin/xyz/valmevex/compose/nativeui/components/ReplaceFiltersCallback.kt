/*
 * Wraps replaceFilters in a one-argument callback that receives only the new filter map, capturing
 * all other table state when the lambda is built.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Plain values such as currentPage, pageCount and expandedKeys are fixed at creation, while
 * innerFilters and innerPageDelegate are state objects read at call time, so a stale callback
 * still sees current filters.
 */
private fun replaceFiltersCallback(
  innerFilters: SnapshotStateMap<String, List<Any?>>,
  leafColumns: List<NativeDataTableColumn>,
  onUpdateFilters: ((Map<String, Any?>) -> Unit)?,
  pagination: NativeDataTablePagination?,
  remote: Boolean,
  data: List<Any>,
  rowKey: (Any) -> NativeDataTableKey,
  children: ((Any) -> List<Any>?)?,
  expandedKeys: Set<NativeDataTableKey>,
  currentPage: Int,
  pageSize: Int,
  paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
  pageCount: Int,
  innerPageDelegate: MutableState<Int>,
): (Map<String, Any?>) -> Unit = { newFilters ->
  replaceFilters(innerFilters, leafColumns, onUpdateFilters, pagination, remote, data, rowKey, children, expandedKeys, currentPage, pageSize, paginationBehaviorOnFilter, pageCount, innerPageDelegate, newFilters)
}
