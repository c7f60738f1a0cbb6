/*
 * Orders header cell indices by the z-index that nativeDataTableFixedZIndex gives each placement's
 * fixed value, so sorting with it yields ascending z order.
 */
package xyz.valmevex.compose.nativeui.components

import kotlin.comparisons.compareValues

internal class NativeDataTableHeaderRowsComparator(
    private val positions: List<NativeDataTableHeaderPlacement>
) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int {
        return compareValues(
            nativeDataTableFixedZIndex(positions[a].fixed),
            nativeDataTableFixedZIndex(positions[b].fixed)
        )
    }
}
