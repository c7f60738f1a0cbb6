/*
 * Scrolls a virtualized tree list to a pending target once that target can be reached. An explicit
 * scroll request wins and is read in order: key, index, pixel top, then position, each turned into
 * a LazyListState item index. The request is cleared after its scroll, but a key not yet visible
 * leaves it pending for a later call. Only when no request exists does it fall back to pendingKey,
 * which this function never clears.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

private suspend fun scrollToPending(
    useVirtualScroll: Boolean,
    visibleIndexByKey: Map<Any, Int>,
    lazyListState: LazyListState,
    visibleNodes: List<NativeTreeVisibleNode>,
    estimatedItemHeightPx: Int,
    pendingScrollRequest: MutableState<NativeTreeScrollRequest?>,
    pendingKey: MutableState<Any?>
) {
    // Without virtual scroll nothing happens, and both pending values stay set.
    if (!useVirtualScroll) return
    val request = pendingScrollRequest.value
    if (request != null) {
        when {
            request.key != null -> {
                // Returning before clearing keeps the request, so it is retried once the key
                // becomes visible.
                val index = visibleIndexByKey[request.key] ?: return
                lazyListState.animateScrollToItem(index)
                pendingScrollRequest.value = null
            }
            request.index != null -> {
                // lastIndex is -1 for an empty list, so coerceAtLeast(0) keeps the range valid;
                // for example, index 50 with 10 nodes becomes 9.
                val index = request.index.coerceIn(0, visibleNodes.lastIndex.coerceAtLeast(0))
                lazyListState.animateScrollToItem(index)
                pendingScrollRequest.value = null
            }
            request.top != null -> {
                // Pixel offset is mapped to an item index and in-item offset using the estimated row height
                val safeHeight = estimatedItemHeightPx.coerceAtLeast(1)
                // coerceAtLeast(1) prevents division by zero; for example, top 130 with 48 px rows
                // gives item 2 at offset 34.
                val index = (request.top / safeHeight).coerceIn(0, visibleNodes.lastIndex.coerceAtLeast(0))
                val offset = request.top % safeHeight
                lazyListState.animateScrollToItem(index, offset)
                pendingScrollRequest.value = null
            }
            request.position != null -> {
                val index = when (request.position) {
                    NativeTreeScrollPosition.Top -> 0
                    NativeTreeScrollPosition.Bottom -> visibleNodes.lastIndex.coerceAtLeast(0)
                }
                lazyListState.animateScrollToItem(index)
                pendingScrollRequest.value = null
            }
            else -> pendingScrollRequest.value = null
        }
        // Returning here means pendingKey is ignored on any call that found a request, even one
        // just cleared.
        return
    }
    val key = pendingKey.value
    if (key != null) {
        // pendingKey is left set after scrolling, so later calls scroll to it again.
        val index = visibleIndexByKey[key] ?: return
        lazyListState.animateScrollToItem(index)
    }
}
