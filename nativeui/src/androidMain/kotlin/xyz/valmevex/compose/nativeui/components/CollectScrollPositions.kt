/*
 * Streams table scroll offsets to an optional callback: snapshotFlow samples them, equal pairs are
 * dropped, and ScrollFlowCollector forwards the rest; collection suspends until the coroutine is
 * cancelled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 滚动位置收集：水平或垂直位置变化时上报 onScroll。
 * 使用 [snapshotFlow] 监听 ScrollState 变化，相同位置不重复上报。
 *
 * 虚拟滚动模式下，scrollY 取自 [virtualScrollTopState]，否则取自垂直 ScrollState。
 */
internal suspend fun collectScrollPositions(
    onScroll: ((scrollX: Int, scrollY: Int) -> Unit)?,
    horizontalScrollState: androidx.compose.foundation.ScrollState,
    verticalScrollState: androidx.compose.foundation.ScrollState,
    virtualScroll: Boolean,
    virtualScrollTopState: androidx.compose.runtime.MutableState<Int>,
) {
    if (onScroll == null) return
    snapshotFlow {
        val sx = horizontalScrollState.value
        // Only states read here are tracked, so in virtual mode vertical ScrollState changes alone
        // emit nothing.
        val sy = if (virtualScroll) readVirtualScrollTop(virtualScrollTopState) else verticalScrollState.value
        sx to sy
    }
        .distinctUntilChanged()
        .collect(ScrollFlowCollector(onScroll))
}
