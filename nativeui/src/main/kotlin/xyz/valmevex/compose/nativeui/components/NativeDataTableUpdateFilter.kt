package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Function object that forwards each (column key, option keys) call to updateFilter along with the
 * table state captured at construction. Int fields such as currentPage, pageSize and pageCount
 * keep their construction-time values. innerFilters and innerPage are state holders, so
 * their current contents are what updateFilter sees.
 */
internal class NativeDataTableUpdateFilter<T>(
    private val leafColumns: List<NativeDataTableColumn<T>>,
    private val innerFilters: SnapshotStateMap<Any, List<Any>>,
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
    private val innerPage: MutableState<Int>
) : (Any, List<Any>) -> Unit {
    override fun invoke(columnKey: Any, filterOptionKeys: List<Any>) {
        nativeDataTableUpdateFilter(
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
            columnKey = columnKey,
            values = filterOptionKeys
        )
    }
}
