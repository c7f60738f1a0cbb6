/*
 * Maps the first visible item index and its pixel offset to one scroll position by adding that
 * item's precomputed start offset.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

internal class VirtualScrollCollector(private val onVirtualScrollChange: (Int) -> Unit,
                                     private val virtualRowOffsets: List<Int>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (firstVisibleItemIndex, firstVisibleItemScrollOffset) = value
        // An index past the end falls back to the last offset, and an empty list falls back to 0.
        // For example, offsets [0, 40, 80] with index 5 and offset 12 give 80 + 12 = 92.
        val rowOffset = if (firstVisibleItemIndex in virtualRowOffsets.indices) {
            virtualRowOffsets[firstVisibleItemIndex]
        } else {
            virtualRowOffsets.lastOrNull() ?: 0
        }
        onVirtualScrollChange(rowOffset + firstVisibleItemScrollOffset)
    }
}
