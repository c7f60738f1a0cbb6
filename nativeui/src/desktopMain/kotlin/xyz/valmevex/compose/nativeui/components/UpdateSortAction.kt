/*
 * Captures sort states, optional controlled columns, two optional sort callbacks and the inner
 * sort state, so a two-argument callback can hand them, followed by its own arguments, to
 * updateSort.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class UpdateSortAction(
    private val sortStates: List<NativeDataTableSortState>,
    private val controlledSortColumns: List<Sortable>?,
    private val onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
    private val onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    private val innerSortStates: MutableState<List<NativeDataTableSortState>>,
) : (Any?, NativeDataTableSortState) -> Unit {
    /**
     * p1 may be null and is passed through unchanged.
     */
    override fun invoke(p1: Any?, p2: NativeDataTableSortState) =
        updateSort(
            sortStates,
            controlledSortColumns,
            onUpdateSorter,
            onUpdateSorters,
            innerSortStates,
            p1,
            p2,
        )
}
