/*
 * Collects the lazy list's first visible item and its offset until cancelled.
 * VirtualScrollCollector turns each distinct pair into one virtual scroll position.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

private suspend fun trackVirtualScroll(
    lazyListState: LazyListState,
    virtualRowOffsets: List<Int>,
    onVirtualScrollChange: (Int) -> Unit,
) {
    snapshotFlow { lazyListState.firstVisibleItemIndex to lazyListState.firstVisibleItemScrollOffset }
        .distinctUntilChanged()
        .collect(VirtualScrollCollector(onVirtualScrollChange, virtualRowOffsets))
}
