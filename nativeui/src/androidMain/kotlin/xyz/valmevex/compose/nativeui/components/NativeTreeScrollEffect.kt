/*
 * Suspending scroll step for a tree list that handles an explicit scroll request first and
 * otherwise brings a pending key into view. A request is cleared once it has been handled, whether
 * or not a target resolved, while pendingKey is never cleared here.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal suspend fun nativeTreeScrollEffect(
    useVirtualScroll: Boolean,
    visibleIndexByKey: Map<Any, Int>,
    visibleNodes: List<NativeTreeVisibleNode<*>>,
    estimatedItemHeightPx: Int,
    lazyListState: LazyListState,
    pendingScrollRequest: MutableState<NativeTreeScrollRequest?>,
    pendingKey: MutableState<Any?>,
) {
    val request = pendingScrollRequest.value
    if (request != null) {
        // Without virtual scrolling, the request is dropped and no scroll happens.
        if (!useVirtualScroll) {
            pendingScrollRequest.value = null
            return
        }
        nativeTreeResolveScrollTarget(
            request = request,
            visibleIndexByKey = visibleIndexByKey,
            visibleItemCount = visibleNodes.size,
            estimatedItemHeightPx = estimatedItemHeightPx,
        )?.let { target ->
            lazyListState.animateScrollToItem(target.index, target.offset)
        }
        pendingScrollRequest.value = null
        return
    }
    if (!useVirtualScroll) return
    val key = pendingKey.value ?: return
    // A key with no visible index is ignored.
    val index = visibleIndexByKey[key] ?: return
    val layoutInfo = lazyListState.layoutInfo
    // itemInfo is null when the row is not laid out, which counts as not fully visible.
    val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    // Only scroll when the pending item is not entirely inside the viewport.
    val fullyVisible = itemInfo != null &&
        itemInfo.offset >= layoutInfo.viewportStartOffset &&
        itemInfo.offset + itemInfo.size <= layoutInfo.viewportEndOffset
    if (!fullyVisible) lazyListState.animateScrollToItem(index)
}
