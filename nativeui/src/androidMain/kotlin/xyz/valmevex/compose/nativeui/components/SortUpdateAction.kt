/*
 * Forwards a sort change for one column to updateSort, together with the current sort states,
 * optional controlled columns, both sorter callbacks and the shared MutableState captured at
 * construction.
 */
package xyz.valmevex.compose.nativeui.components

internal class SortUpdateAction(
    private val sortStates: List<NativeDataTableSortState>,
    private val controlledSortColumns: List<NativeDataTableColumn<NativeDataTableRow>>?,
    private val onUpdateSorter: ((Any?, NativeDataTableSortState?) -> Unit)?,
    private val onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    private val innerSortStatesState: androidx.compose.runtime.MutableState<List<NativeDataTableSortState>>,
) : (Any?, NativeDataTableSortState?) -> Unit {
    /**
     * Both column and sortState may be null and are passed on unchanged.
     */
    override fun invoke(column: Any?, sortState: NativeDataTableSortState?) = updateSort(
        sortStates = sortStates,
        controlledSortColumns = controlledSortColumns,
        onUpdateSorter = onUpdateSorter,
        onUpdateSorters = onUpdateSorters,
        innerSortStatesState = innerSortStatesState,
        column = column,
        sortState = sortState,
    )
}
