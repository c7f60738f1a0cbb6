/*
 * Adapts a two-Int callback into a flow collector that receives offset pairs.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

internal class ScrollCollector(
    private val onScroll: (Int, Int) -> Unit,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // first is the horizontal offset and second the vertical one.
        onScroll(value.first, value.second)
    }
}
