/*
 * Orders body cell indices by the z-index that nativeDataTableFixedZIndex gives each placement's
 * fixed value, so sorting with it yields ascending z order.
 */
package xyz.valmevex.compose.nativeui.components

import kotlin.comparisons.compareValues

internal class NativeDataTableBodyRowComparator(
    private val placements: List<NativeDataTableCellPlacement>
) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int {
        return compareValues(
            nativeDataTableFixedZIndex(placements[a].fixed),
            nativeDataTableFixedZIndex(placements[b].fixed)
        )
    }
}
