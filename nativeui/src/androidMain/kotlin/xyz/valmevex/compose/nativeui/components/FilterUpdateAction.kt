/*
 * Turns a filter change for one column into a call to updateFilter, with the filter, pagination
 * and row-data inputs captured at construction.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Same inputs as ClearFiltersAction plus leafColumns; page values are fixed per instance, while
 * innerFilters and innerPageState are the caller's state objects.
 */
@Suppress("UNCHECKED_CAST")
internal class FilterUpdateAction(
    private val leafColumns: List<NativeDataTableColumn<NativeDataTableRow>>,
    private val innerFilters: androidx.compose.runtime.snapshots.SnapshotStateMap<String, List<String>>,
    private val onUpdateFilters: ((Map<String, List<String>>) -> Unit)?,
    private val pagination: NativeDataTablePagination?,
    private val remote: Boolean,
    private val data: List<NativeDataTableRow>,
    private val rowKey: (NativeDataTableRow) -> Any?,
    private val children: ((NativeDataTableRow) -> List<NativeDataTableRow>?)?,
    private val expandedKeys: Set<Any?>,
    private val currentPage: Int,
    private val pageSize: Int,
    private val paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    private val pageCount: Int,
    private val innerPageState: androidx.compose.runtime.MutableState<Int>,
) : (Any, List<Any?>) -> Unit {
    /**
     * Values arrive as List<Any?> and are cast to List<String> without checking the elements,
     * since generics are erased; callers must pass String values.
     */
    override fun invoke(column: Any, values: List<Any?>) = updateFilter(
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
        innerPageState = innerPageState,
        column = column,
        values = values as List<String>,
    )
}
