package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Reports each change of first visible item or its offset to the collector; suspends until
 * cancelled.
 */
internal suspend fun collectVirtualScroll(
  virtualLazyListState: LazyListState,
  onVirtualScrollChange: (Int) -> Unit,
  virtualRowOffsets: List<Int>,
) {
  snapshotFlow {
    virtualLazyListState.firstVisibleItemIndex to
      virtualLazyListState.firstVisibleItemScrollOffset
  }
    .distinctUntilChanged()
    .collect(
      NativeDataTableVirtualScrollCollector(
        onVirtualScrollChange = onVirtualScrollChange,
        virtualRowOffsets = virtualRowOffsets,
      ),
    )
}
