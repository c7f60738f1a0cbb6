/*
 * Bundles fourteen values a table needs to clear its filters into a no-argument callback, so
 * callers can invoke it without holding them. Calling it passes every field to clearFilters in
 * declaration order and returns its result.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ClearFiltersAction<T>(
    private val innerFilters: SnapshotStateMap<Any, List<Any>>,
    private val onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)?,
    private val pagination: NativeDataTablePagination?,
    private val remote: Boolean,
    private val data: List<T>,
    private val leafColumns: List<NativeDataTableColumn<T>>,
    private val rowKey: (T) -> Any,
    private val children: (T) -> List<T>?,
    private val expandedKeys: Set<Any>,
    private val currentPage: Int,
    private val pageSize: Int,
    private val paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    private val pageCount: Int,
    private val innerPage: MutableState<Int>,
) : () -> Unit {
    /**
     * currentPage, pageSize and pageCount are Int copies taken at construction, so a stale
     * instance forwards the values it was built with, while innerPage and innerFilters are shared
     * state objects whose current contents are seen.
     */
    override fun invoke() =
        clearFilters(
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
            innerPage,
        )
}
