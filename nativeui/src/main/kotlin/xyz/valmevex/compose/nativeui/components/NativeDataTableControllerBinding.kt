/*
 * Holds one replaceable function per table command and state query, so any member can be invoked
 * before real handlers are assigned. Each starts as a no-op or returns an empty string, empty
 * collection, null or page 1.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeDataTableControllerBinding {
    var page: (Int) -> Unit = {}
    var sort: (Any, NativeDataTableSortOrder?) -> Unit = { _, _ -> }
    var clearSorter: () -> Unit = {}
    var filters: (Map<Any, List<Any>>?) -> Unit = {}
    var clearFilters: () -> Unit = {}
    var scrollTo: suspend (Int?, Int?) -> Unit = { _, _ -> }
    var downloadCsv: (NativeDataTableCsvOptions) -> String = { "" }
    var filtersProvider: () -> Map<Any, List<Any>> = { emptyMap() }
    var sortProvider: () -> NativeDataTableSortState? = { null }
    var sortersProvider: () -> List<NativeDataTableSortState> = { emptyList() }
    var pageProvider: () -> Int = { 1 }
}
