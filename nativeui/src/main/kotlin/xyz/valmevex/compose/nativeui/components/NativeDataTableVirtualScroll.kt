/*
 * Maps between the virtual list position and pixel offsets. collectVirtualScroll passes each
 * distinct first-visible index and offset pair to a collector. nativeDataTableVirtualScrollTarget
 * turns a requested top pixel into a row index and an offset within that row.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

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

internal fun nativeDataTableVirtualScrollTarget(
  rowOffsetsPx: List<Int>,
  requestedTopPx: Int,
): NativeDataTableVirtualScrollTarget {
  if (rowOffsetsPx.size <= 1) {
    return NativeDataTableVirtualScrollTarget(index = 0, offsetPx = 0)
  }
  // Example: with offsets [0, 40, 90, 150], a request of 100 gives index 2 and offset 10, and a
  // request of -5 gives index 0 and offset 0.
  val clampedTop = requestedTopPx.coerceIn(0, rowOffsetsPx.last().coerceAtLeast(0))

  // Binary search for the last row whose start offset is at or before the clamped top.
  var low = 0
  // The last offset is never returned as an index; it only bounds the clamp.
  var high = rowOffsetsPx.lastIndex - 1
  while (low < high) {
    // Rounding up makes low advance on every hit, so the loop always ends.
    val middle = (low + high + 1) ushr 1
    if (rowOffsetsPx[middle] <= clampedTop) {
      low = middle
    } else {
      high = middle - 1
    }
  }
  return NativeDataTableVirtualScrollTarget(
    index = low,
    offsetPx = (clampedTop - rowOffsetsPx[low]).coerceAtLeast(0),
  )
}
