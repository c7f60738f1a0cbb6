package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns the list position (first visible item, its scroll offset) into an absolute pixel offset.
 * With offsets [0, 40, 80], first item 1 and item offset 15, the reported value is 55. An index
 * with no offset entry counts as 0.
 */
internal class NativeDataTableVirtualScrollCollector(
    private val onVirtualScrollChange: (Int) -> Unit,
    private val virtualRowOffsets: List<Int>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (firstIndex, firstOffset) = value
        onVirtualScrollChange(virtualRowOffsets.getOrElse(firstIndex) { 0 } + firstOffset)
    }
}
