package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Packs clearFilters' inputs into a no-argument callback. currentPage, pageSize and pageCount are
 * frozen at construction, so a stale instance uses old paging values; innerFilters and innerPage
 * are shared state objects.
 */
internal class ClearFiltersAction(
    private val innerFilters: SnapshotStateMap<NativeDataTableKey, List<NativeDataTableKey>>,
    private val onUpdateFilters: ((Map<NativeDataTableKey, List<NativeDataTableKey>>) -> Unit)?,
    private val pagination: NativeDataTablePagination?,
    private val remote: Boolean,
    private val data: List<NativeDataTableRow>,
    private val leafColumns: List<NativeDataTableColumn>,
    private val rowKey: (NativeDataTableRow) -> NativeDataTableKey,
    private val children: (NativeDataTableRow) -> List<NativeDataTableRow>,
    private val expandedKeys: Set<NativeDataTableKey>,
    private val currentPage: Int,
    private val pageSize: Int,
    private val paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    private val pageCount: Int,
    private val innerPage: MutableState<Int>,
) : () -> Unit {
    /**
     * Argument order must match clearFilters' parameter list exactly.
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
