/*
 * Estimates lazy-list item sizes and turns an absolute scrollbar pixel target into an item index
 * plus offset, which is passed to LazyListState.requestScrollToItem. The index is found by binary
 * search over cumulative estimated sizes plus inter-item spacing, read through a revision counter
 * so that readers track estimate changes. Drag targets are coalesced in a shared
 * NativeLazyScrollbarDragRequest. A single coroutine per burst dispatches them on frame
 * boundaries, throttled by NativeLazyScrollbarDragDispatchIntervalNanos.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Private helpers for estimating lazy-list item sizes and for scheduling and dispatching drag-driven scroll requests.

private fun estimatedContentTypeSizePx(
    estimatedItemSizeForContentType: (Any?) -> Dp,
    density: Density,
    contentType: Any?,
): Double? = with(density) {
    // Yields null for an unspecified size, or for one that converts to a non-finite or
    // non-positive pixel value.
    estimatedItemSizeForContentType(contentType)
        .takeIf { it != Dp.Unspecified }
        ?.toPx()
        ?.toDouble()
        ?.takeIf { it.isFinite() && it > 0.0 }
}

private fun estimatedItemsSizeBefore(
    estimateIndex: NativeLazyScrollbarEstimateIndex,
    estimateRevision: MutableIntState,
    index: Int,
): Double {
    // Reading the revision makes callers observe estimate updates.
    estimateRevision.intValue
    return estimateIndex.estimatedItemsSizeBefore(index)
}

private fun estimatedScrollBefore(
    totalItemsCount: Int,
    itemSpacingPx: Double,
    estimateIndex: NativeLazyScrollbarEstimateIndex,
    estimateRevision: MutableIntState,
    index: Int,
): Double {
    // Spacing counts only gaps between items. With 5 items of 100px and spacing 10, index 3 gives
    // 300 + 30 = 330, and index 5 gives 500 + 40.
    val safeIndex = index.coerceIn(0, totalItemsCount)
    return estimatedItemsSizeBefore(estimateIndex, estimateRevision, safeIndex) +
        itemSpacingPx * safeIndex.coerceAtMost((totalItemsCount - 1).coerceAtLeast(0))
}

private fun requestScrollToAbsoluteNow(
    maxScrollPx: Float,
    state: LazyListState,
    totalItemsCount: Int,
    itemSpacingPx: Double,
    estimateIndex: NativeLazyScrollbarEstimateIndex,
    estimateRevision: MutableIntState,
    targetScrollPx: Double,
) {
    val target = targetScrollPx.coerceIn(0.0, maxScrollPx.toDouble())
    // The two ends skip the search: the first item at offset 0, or the last item with a large
    // offset so the list settles at its end.
    if (target <= 0.0) {
        state.requestScrollToItem(0, 0)
        return
    }
    if (target >= maxScrollPx) {
        state.requestScrollToItem((totalItemsCount - 1).coerceAtLeast(0), Int.MAX_VALUE / 4)
        return
    }

    // Finds the first index whose following item starts after the target. With 100px items,
    // spacing 10 and target 250, starts 110 and 220 are not past it but 330 is, so index 2 is
    // chosen with offset 250 - 220 = 30.
    var low = 0
    var high = (totalItemsCount - 1).coerceAtLeast(0)
    while (low < high) {
        val middle = (low + high) / 2
        val middleStart = estimatedScrollBefore(
            totalItemsCount = totalItemsCount,
            itemSpacingPx = itemSpacingPx,
            estimateIndex = estimateIndex,
            estimateRevision = estimateRevision,
            index = middle + 1,
        )
        if (middleStart <= target) {
            low = middle + 1
        } else {
            high = middle
        }
    }

    val targetIndex = low.coerceIn(0, (totalItemsCount - 1).coerceAtLeast(0))
    val itemSize = estimatedItemsSizeBefore(estimateIndex, estimateRevision, targetIndex + 1) -
        estimatedItemsSizeBefore(estimateIndex, estimateRevision, targetIndex)
    val itemSpacingAfterTarget = if (targetIndex < totalItemsCount - 1) itemSpacingPx else 0.0
    // The extent is at least 1 so the clamp range for the offset is never empty.
    val itemExtent = (itemSize + itemSpacingAfterTarget).coerceAtLeast(1.0)
    val itemStart = estimatedScrollBefore(
        totalItemsCount = totalItemsCount,
        itemSpacingPx = itemSpacingPx,
        estimateIndex = estimateIndex,
        estimateRevision = estimateRevision,
        index = targetIndex,
    )
    // Clamping keeps estimate rounding from placing the offset past the chosen item's extent.
    val itemOffset = (target - itemStart)
        .roundToInt()
        .coerceIn(0, itemExtent.roundToInt())
    state.requestScrollToItem(targetIndex, itemOffset)
}

private fun scheduleScrollToAbsolute(
    dragRequest: NativeLazyScrollbarDragRequest,
    maxScrollPx: Float,
    scope: CoroutineScope,
    state: LazyListState,
    totalItemsCount: Int,
    itemSpacingPx: Double,
    estimateIndex: NativeLazyScrollbarEstimateIndex,
    estimateRevision: MutableIntState,
    targetScrollPx: Double,
) {
    // The latest target always overwrites the pending one; a running loop picks it up instead of a
    // second job starting.
    dragRequest.targetScrollPx = targetScrollPx.coerceIn(0.0, maxScrollPx.toDouble())
    if (dragRequest.job?.isActive == true) return

    dragRequest.job = scope.launch {
        var frameNanos = withFrameNanos { it }
        while (true) {
            // A zero timestamp means nothing has been dispatched yet. Otherwise frames are skipped
            // until the interval has passed, while newer targets keep replacing the pending one.
            if (dragRequest.lastDispatchFrameNanos != 0L &&
                frameNanos - dragRequest.lastDispatchFrameNanos < NativeLazyScrollbarDragDispatchIntervalNanos
            ) {
                frameNanos = withFrameNanos { it }
                continue
            }

            val target = dragRequest.targetScrollPx ?: break
            // The target is cleared before dispatch, so only a request stored afterwards counts as
            // pending.
            dragRequest.targetScrollPx = null
            dragRequest.lastDispatchFrameNanos = frameNanos
            requestScrollToAbsoluteNow(
                maxScrollPx = maxScrollPx,
                state = state,
                totalItemsCount = totalItemsCount,
                itemSpacingPx = itemSpacingPx,
                estimateIndex = estimateIndex,
                estimateRevision = estimateRevision,
                targetScrollPx = target,
            )

            if (dragRequest.targetScrollPx == null) break
            frameNanos = withFrameNanos { it }
        }
        // Clearing the job lets the next schedule call launch a fresh loop.
        dragRequest.job = null
    }
}

private fun forceScrollToStart(
    dragRequest: NativeLazyScrollbarDragRequest,
    scope: CoroutineScope,
    state: LazyListState,
) {
    // Resets the shared drag state first, so a pending throttled target cannot be dispatched after
    // the jump to the start.
    dragRequest.clear()
    scope.launch {
        state.scrollToItem(index = 0, scrollOffset = 0)
    }
}
