/*
 * Wraps fourteen table values in a callback that takes a new filter map, which may be null, and
 * forwards them to replaceFilters with that map as the last argument.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * leafColumns is second here but sixth in ClearFiltersAction, so each class's call order follows
 * its own target function.
 */
internal class ReplaceFiltersAction<T>(
    private val innerFilters: SnapshotStateMap<Any, List<Any>>,
    private val leafColumns: List<NativeDataTableColumn<T>>,
    private val onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)?,
    private val pagination: NativeDataTablePagination?,
    private val remote: Boolean,
    private val data: List<T>,
    private val rowKey: (T) -> Any,
    private val children: (T) -> List<T>?,
    private val expandedKeys: Set<Any>,
    private val currentPage: Int,
    private val pageSize: Int,
    private val paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    private val pageCount: Int,
    private val innerPage: MutableState<Int>,
) : (Map<Any, List<Any>>?) -> Unit {
    /**
     * currentPage, pageSize and pageCount are fixed when the object is built; a new instance is
     * needed to forward updated values.
     */
    override fun invoke(p1: Map<Any, List<Any>>?) =
        replaceFilters(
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
            innerPage,
            p1,
        )
}
