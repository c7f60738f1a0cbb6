/*
 * Exposes a data table's filter, sort and page state and its commands through internal provider
 * and action lambdas, which must be assigned before anything real happens. Until they are
 * assigned, reads fall back to empty filters, no sorter, an empty sorter list and page 1, and
 * commands do nothing and return null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeDataTableController {
    internal var filtersProvider: (() -> Map<Any, List<Any>>)? = null
    internal var sortProvider: (() -> NativeDataTableSortState?)? = null
    internal var sortersProvider: (() -> List<NativeDataTableSortState>)? = null
    internal var pageProvider: (() -> Int)? = null
    internal var clearFiltersAction: (() -> Unit)? = null
    internal var clearSorterAction: (() -> Unit)? = null
    internal var pageAction: ((Int) -> Unit)? = null
    internal var scrollToAction: (suspend (Int?, Int?) -> Unit)? = null
    internal var sortAction: ((Any, NativeDataTableSortOrder?) -> Unit)? = null
    internal var filtersAction: ((Map<Any, List<Any>>?) -> Unit)? = null
    internal var downloadCsvAction: ((NativeDataTableCsvOptions) -> String)? = null

    val filters: Map<Any, List<Any>>
        get() = filtersProvider?.invoke() ?: emptyMap()

    val sorter: NativeDataTableSortState?
        get() = sortProvider?.invoke()

    val sorters: List<NativeDataTableSortState>
        get() = sortersProvider?.invoke() ?: emptyList()

    /**
     * Falls back to 1, not 0, when no pageProvider is assigned.
     */
    val page: Int
        get() = pageProvider?.invoke() ?: 1

    /**
     * Returns Unit when the action ran and null when no action is assigned, so callers can tell
     * the two apart; the other commands return the same way.
     */
    fun clearFilters(): Unit? {
        return clearFiltersAction?.invoke()
    }

    fun clearSorter(): Unit? {
        return clearSorterAction?.invoke()
    }

    fun page(page: Int): Unit? {
        return pageAction?.invoke(page)
    }

    suspend fun scrollTo(left: Int? = null, top: Int? = null): Unit? {
        return scrollToAction?.invoke(left, top)
    }

    /**
     * The order defaults to Ascend, and a null order is passed to sortAction unchanged.
     */
    fun sort(columnKey: Any, order: NativeDataTableSortOrder? = NativeDataTableSortOrder.Ascend): Unit? {
        return sortAction?.invoke(columnKey, order)
    }

    fun filters(filters: Map<Any, List<Any>>?): Unit? {
        return filtersAction?.invoke(filters)
    }

    /**
     * Returns the action's string, or an empty string when no downloadCsvAction is assigned.
     */
    fun downloadCsv(options: NativeDataTableCsvOptions = NativeDataTableCsvOptions()): String {
        return downloadCsvAction?.invoke(options).orEmpty()
    }
}
