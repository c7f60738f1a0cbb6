/*
 * Compares cell indexes by the z-index computed from each placement's fixed value. Every index it
 * is given must be valid in placements.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeDataTableFixedZIndexComparator(private val placements: List<NativeDataTableCellPlacement>) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int = compareValues(
        nativeDataTableFixedZIndex(placements[a].fixed),
        nativeDataTableFixedZIndex(placements[b].fixed),
    )
}
