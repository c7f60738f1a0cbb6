/*
 * Forwards table commands and state queries to handlers stored in internal nullable function
 * fields. Each public method invokes the matching field, and falls back to a default when that
 * field is unset. Unset commands do nothing. Unset queries return defaults: an empty string from
 * downloadCsv, an empty map from getFilters, null from getSorter, an empty list from getSorters
 * and 1 from getPage. Calls only reach a table once internal code has assigned these fields.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * Imperative controller for sending commands to the data table and reading its current state.
 */
@Stable
class NativeDataTableController internal constructor() {
    internal var pageAction: ((Int) -> Unit)? = null
    internal var sortAction: ((Any, NativeDataTableSortOrder?) -> Unit)? = null
    internal var clearSorterAction: (() -> Unit)? = null
    internal var filtersAction: ((Map<Any, List<Any>>?) -> Unit)? = null
    internal var clearFiltersAction: (() -> Unit)? = null
    internal var scrollToAction: (suspend (left: Int?, top: Int?) -> Unit)? = null
    internal var downloadCsvAction: ((NativeDataTableCsvOptions) -> String)? = null
    internal var filtersProvider: (() -> Map<Any, List<Any>>)? = null
    internal var sortProvider: (() -> NativeDataTableSortState?)? = null
    internal var sortersProvider: (() -> List<NativeDataTableSortState>)? = null
    internal var pageProvider: (() -> Int)? = null

    fun page(page: Int) = pageAction?.invoke(page)

    /**
     * The order defaults to Ascend, but an explicit null is passed to the handler unchanged, so
     * the handler decides what a null order means.
     */
    fun sort(columnKey: Any, order: NativeDataTableSortOrder? = NativeDataTableSortOrder.Ascend) =
        sortAction?.invoke(columnKey, order)

    fun clearSorter() = clearSorterAction?.invoke()

    fun filters(filters: Map<Any, List<Any>>?) = filtersAction?.invoke(filters)

    fun clearFilters() = clearFiltersAction?.invoke()

    /**
     * Both offsets default to null and are forwarded as given. Without a handler the call returns
     * at once and does not suspend.
     */
    suspend fun scrollTo(left: Int? = null, top: Int? = null) = scrollToAction?.invoke(left, top)

    fun downloadCsv(options: NativeDataTableCsvOptions = NativeDataTableCsvOptions()): String =
        downloadCsvAction?.invoke(options).orEmpty()

    fun getFilters(): Map<Any, List<Any>> =
        filtersProvider?.invoke().orEmpty()

    fun getSorter(): NativeDataTableSortState? =
        sortProvider?.invoke()

    fun getSorters(): List<NativeDataTableSortState> =
        sortersProvider?.invoke().orEmpty()

    fun getPage(): Int =
        pageProvider?.invoke() ?: 1
}
