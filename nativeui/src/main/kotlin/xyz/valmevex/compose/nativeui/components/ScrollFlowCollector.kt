/*
 * Forwards each emitted scroll pair to onScroll, destructured into x and y, within the collecting
 * coroutine.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

/**
 * 滚动位置流收集器，将收到的位置转发给外部回调。
 */
internal class ScrollFlowCollector(
    private val onScroll: (Int, Int) -> Unit,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (sx, sy) = value
        onScroll(sx, sy)
    }
}
