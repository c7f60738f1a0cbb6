package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Same inputs as ClearFiltersAction plus the replacement map, but ordered to match replaceFilters,
 * with leafColumns second. Paging values are frozen at construction; innerFilters and innerPage
 * are shared state.
 */
internal class ReplaceFiltersAction(
    private val innerFilters: SnapshotStateMap<NativeDataTableKey, List<NativeDataTableKey>>,
    private val leafColumns: List<NativeDataTableColumn>,
    private val onUpdateFilters: ((Map<NativeDataTableKey, List<NativeDataTableKey>>) -> Unit)?,
    private val pagination: NativeDataTablePagination?,
    private val remote: Boolean,
    private val data: List<NativeDataTableRow>,
    private val rowKey: (NativeDataTableRow) -> NativeDataTableKey,
    private val children: (NativeDataTableRow) -> List<NativeDataTableRow>,
    private val expandedKeys: Set<NativeDataTableKey>,
    private val currentPage: Int,
    private val pageSize: Int,
    private val paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    private val pageCount: Int,
    private val innerPage: MutableState<Int>,
) : (Map<out NativeDataTableKey?, List<NativeDataTableKey>>) -> Unit {
    /**
     * The map type allows null keys; they are forwarded unchanged, and the map goes last.
     */
    override fun invoke(p1: Map<out NativeDataTableKey?, List<NativeDataTableKey>>) =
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
