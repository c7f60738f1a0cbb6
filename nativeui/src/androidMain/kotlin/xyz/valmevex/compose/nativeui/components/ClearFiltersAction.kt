/*
 * Clears a data table's filters through one no-argument function object: the constructor captures
 * filter state, pagination inputs and the row data, and each invoke forwards all of them unchanged
 * to clearFilters.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * currentPage, pageSize, pageCount and expandedKeys are fixed when the instance is built, so it
 * reflects the table as it was then; innerFilters and innerPageState are the caller's own state
 * objects, not snapshots of them.
 */
internal class ClearFiltersAction(
    private val innerFilters: androidx.compose.runtime.snapshots.SnapshotStateMap<String, List<String>>,
    private val onUpdateFilters: ((Map<String, List<String>>) -> Unit)?,
    private val pagination: NativeDataTablePagination?,
    private val remote: Boolean,
    private val data: List<NativeDataTableRow>,
    private val leafColumns: List<NativeDataTableColumn<NativeDataTableRow>>,
    private val rowKey: (NativeDataTableRow) -> Any?,
    private val children: ((NativeDataTableRow) -> List<NativeDataTableRow>?)?,
    private val expandedKeys: Set<Any?>,
    private val currentPage: Int,
    private val pageSize: Int,
    private val paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    private val pageCount: Int,
    private val innerPageState: androidx.compose.runtime.MutableState<Int>,
) : () -> Unit {
    override fun invoke() = clearFilters(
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
        innerPageState = innerPageState,
    )
}
