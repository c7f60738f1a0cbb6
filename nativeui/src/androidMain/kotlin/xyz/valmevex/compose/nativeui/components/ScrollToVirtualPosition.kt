/*
 * Applies optional left and top pixel positions, mapping top to a lazy-list item and offset under
 * virtual scrolling.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToVirtualPosition(
  left: Int?,
  top: Int?,
  horizontalScrollState: ScrollState,
  virtualScroll: Boolean,
  virtualRowOffsets: List<Int>,
  virtualLazyListState: LazyListState,
  verticalScrollState: ScrollState,
) {
  // A null coordinate leaves that axis alone, and negative values become 0.
  left?.let { horizontalScrollState.scrollTo(it.coerceAtLeast(0)) }
  if (top == null) return
  if (!virtualScroll) { verticalScrollState.scrollTo(top.coerceAtLeast(0)); return }
  val target = nativeDataTableVirtualScrollTarget(virtualRowOffsets, top)
  virtualLazyListState.scrollToItem(target.index, target.offsetPx)
}
