/*
 * Turns a scrollbar's absolute pixel target into a lazy-list item index plus offset, and estimates
 * how far the list must scroll to reach a given item. Each item's size comes from a fixed size,
 * else a measured size, else a cached per-content-type estimate, else a fallback. Those sizes plus
 * spacing are summed into a scroll-before value, and a binary search inverts that sum. Drag
 * targets go into a shared drag-request object and are flushed by at most one frame-driven
 * coroutine at a time, so a new target replaces the pending one instead of queueing. The
 * force-to-start and force-to-end helpers clear that request and then launch a direct scroll.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Scroll-math helpers for a lazy scrollbar thumb: estimating item sizes, mapping a
// thumb position to an absolute scroll target, and dispatching throttled scroll
// requests on frame callbacks.

private fun contentTypeFor(
    itemContentTypes: SnapshotStateMap<Int, Any?>,
    itemContentType: (Int) -> Any?,
    index: Int
): Any? {
    // containsKey separates a stored null content type from a missing entry; a plain lookup would
    // send a recorded null on to the lambda.
    return if (itemContentTypes.containsKey(index)) {
        itemContentTypes[index]
    } else {
        itemContentType(index)
    }
}

private fun estimatedTypeSizePx(
    estimatedTypeItemSizesPx: SnapshotStateMap<Any, Double>,
    estimatedItemSizeForContentType: (Any?) -> Dp,
    density: Density,
    contentType: Any?
): Double? {
    // Null content types are keyed as Unit because the map's keys are non-null, so all untyped
    // items share one cache entry.
    val key = contentType ?: Unit
    // A cached value returns at once, so the estimate lambda runs again only for types that have
    // no positive cached size.
    estimatedTypeItemSizesPx[key]?.let { return it }
    val estimatedDp = estimatedItemSizeForContentType(contentType)
    // Only a positive pixel size is cached and returned; an unspecified, zero or negative estimate
    // yields null, so the caller uses the fallback and that type is estimated again on the next
    // call.
    return if (estimatedDp != Dp.Unspecified) {
        with(density) { estimatedDp.toPx().toDouble() }
            .takeIf { it > 0.0 }
            ?.also { estimatedType ->
                estimatedTypeItemSizesPx[key] = estimatedType
            }
    } else {
        null
    }
}

/**
 * Order of precedence: with no fixed size, an item measured at 48 px gives 48.0 even if its type
 * estimate is 40 dp.
 */
internal fun nativeLazyScrollbarMeasuredSizeOrFallback(
    fixedItemSizePx: Double?,
    measuredItemSizes: SnapshotStateMap<Int, Int>,
    fallbackItemSizePx: Double,
    itemContentTypes: SnapshotStateMap<Int, Any?>,
    itemContentType: (Int) -> Any?,
    estimatedTypeItemSizesPx: SnapshotStateMap<Any, Double>,
    estimatedItemSizeForContentType: (Any?) -> Dp,
    density: Density,
    index: Int
): Double =
    fixedItemSizePx
        ?: measuredItemSizes[index]?.toDouble()
        ?: estimatedTypeSizePx(
            estimatedTypeItemSizesPx,
            estimatedItemSizeForContentType,
            density,
            contentTypeFor(itemContentTypes, itemContentType, index)
        )
        ?: fallbackItemSizePx

private fun estimatedItemsSizeBefore(
    totalItemsCount: Int,
    fixedItemSizePx: Double?,
    measuredItemSizes: SnapshotStateMap<Int, Int>,
    fallbackItemSizePx: Double,
    itemContentTypes: SnapshotStateMap<Int, Any?>,
    itemContentType: (Int) -> Any?,
    estimatedTypeItemSizesPx: SnapshotStateMap<Any, Double>,
    estimatedItemSizeForContentType: (Any?) -> Dp,
    density: Density,
    index: Int
): Double {
    // An index past the end sums every item, and a negative index gives 0.0.
    val boundedIndex = index.coerceIn(0, totalItemsCount)
    if (boundedIndex == 0) return 0.0
    // With a fixed size the sum is one multiplication; otherwise the loop calls the size lookup
    // once per preceding item.
    fixedItemSizePx?.let { return it * boundedIndex }
    var size = 0.0
    for (itemIndex in 0 until boundedIndex) {
        size += nativeLazyScrollbarMeasuredSizeOrFallback(
            fixedItemSizePx,
            measuredItemSizes,
            fallbackItemSizePx,
            itemContentTypes,
            itemContentType,
            estimatedTypeItemSizesPx,
            estimatedItemSizeForContentType,
            density,
            itemIndex
        )
    }
    return size
}

internal fun nativeLazyScrollbarEstimatedScrollBefore(
    totalItemsCount: Int,
    itemSpacingPx: Double,
    fixedItemSizePx: Double?,
    measuredItemSizes: SnapshotStateMap<Int, Int>,
    fallbackItemSizePx: Double,
    itemContentTypes: SnapshotStateMap<Int, Any?>,
    itemContentType: (Int) -> Any?,
    estimatedTypeItemSizesPx: SnapshotStateMap<Any, Double>,
    estimatedItemSizeForContentType: (Any?) -> Dp,
    density: Density,
    index: Int
): Double {
    val boundedIndex = index.coerceIn(0, totalItemsCount)
    // One gap is counted per item before the index, capped at count minus one. With 5 items and 8
    // px spacing, index 2 adds 16 and index 5 adds 32; an empty list adds nothing.
    val spacingCount = boundedIndex.coerceAtMost((totalItemsCount - 1).coerceAtLeast(0))
    return estimatedItemsSizeBefore(
        totalItemsCount,
        fixedItemSizePx,
        measuredItemSizes,
        fallbackItemSizePx,
        itemContentTypes,
        itemContentType,
        estimatedTypeItemSizesPx,
        estimatedItemSizeForContentType,
        density,
        boundedIndex
    ) + (itemSpacingPx * spacingCount)
}

internal fun nativeLazyScrollbarRequestScrollToAbsolutePosition(
    maxScrollPx: Float,
    state: LazyListState,
    totalItemsCount: Int,
    itemSpacingPx: Double,
    fixedItemSizePx: Double?,
    measuredItemSizes: SnapshotStateMap<Int, Int>,
    fallbackItemSizePx: Double,
    itemContentTypes: SnapshotStateMap<Int, Any?>,
    itemContentType: (Int) -> Any?,
    estimatedTypeItemSizesPx: SnapshotStateMap<Any, Double>,
    estimatedItemSizeForContentType: (Any?) -> Dp,
    density: Density,
    targetScrollPx: Double
) {
    val maxScroll = maxScrollPx.toDouble()
    // Out-of-range targets are clamped first, so the start and end branches below also catch
    // negative or overshooting drags.
    val coercedTarget = targetScrollPx.coerceIn(0.0, maxScroll)
    if (coercedTarget <= 0.0) {
        state.requestScrollToItem(index = 0, scrollOffset = 0)
        return
    }
    if (coercedTarget >= maxScroll) {
        // An oversized offset lets the list clamp itself to its very end.
        state.requestScrollToItem(
            index = (totalItemsCount - 1).coerceAtLeast(0),
            scrollOffset = LazyScrollbarEndScrollOffset
        )
        return
    }

    // Binary search for the item whose span contains the target scroll position.
    var low = 0
    // Finds the smallest index whose following item starts after the target. With 10 fixed 100 px
    // items, no spacing and a target of 250: mid 4 gives 500 > 250, so high is 4; mid 2 gives 300,
    // so high is 2; mid 1 gives 200 <= 250, so low is 2. Each probe recomputes a prefix sum, so
    // variable sizes cost a full scan per step.
    var high = (totalItemsCount - 1).coerceAtLeast(0)
    while (low < high) {
        val mid = (low + high) / 2
        if (nativeLazyScrollbarEstimatedScrollBefore(
                totalItemsCount,
                itemSpacingPx,
                fixedItemSizePx,
                measuredItemSizes,
                fallbackItemSizePx,
                itemContentTypes,
                itemContentType,
                estimatedTypeItemSizesPx,
                estimatedItemSizeForContentType,
                density,
                mid + 1
            ) <= coercedTarget
        ) {
            low = mid + 1
        } else {
            high = mid
        }
    }

    val targetIndex = low.coerceIn(0, (totalItemsCount - 1).coerceAtLeast(0))
    // The extent includes trailing spacing except on the last item and is at least 1 px, so the
    // offset clamp below always has a positive bound.
    val itemExtentPx = (nativeLazyScrollbarMeasuredSizeOrFallback(
        fixedItemSizePx,
        measuredItemSizes,
        fallbackItemSizePx,
        itemContentTypes,
        itemContentType,
        estimatedTypeItemSizesPx,
        estimatedItemSizeForContentType,
        density,
        targetIndex
    ) +
        if (targetIndex < totalItemsCount - 1) itemSpacingPx else 0.0)
        .coerceAtLeast(1.0)
    // The offset is the target minus the item's start, clamped into the item's extent. In the
    // trace above, 250 - 200 gives 50.
    val targetOffset = (coercedTarget - nativeLazyScrollbarEstimatedScrollBefore(
        totalItemsCount,
        itemSpacingPx,
        fixedItemSizePx,
        measuredItemSizes,
        fallbackItemSizePx,
        itemContentTypes,
        itemContentType,
        estimatedTypeItemSizesPx,
        estimatedItemSizeForContentType,
        density,
        targetIndex
    ))
        .roundToInt()
        .coerceIn(0, itemExtentPx.roundToInt())

    // requestScrollToItem does not suspend, so the frame loop can call it without waiting for the
    // scroll to finish.
    state.requestScrollToItem(index = targetIndex, scrollOffset = targetOffset)
}

internal fun nativeLazyScrollbarScheduleScrollToAbsolutePosition(
    dragRequest: NativeLazyScrollbarDragRequest,
    maxScrollPx: Float,
    coroutineScope: CoroutineScope,
    state: LazyListState,
    totalItemsCount: Int,
    itemSpacingPx: Double,
    fixedItemSizePx: Double?,
    measuredItemSizes: SnapshotStateMap<Int, Int>,
    fallbackItemSizePx: Double,
    itemContentTypes: SnapshotStateMap<Int, Any?>,
    itemContentType: (Int) -> Any?,
    estimatedTypeItemSizesPx: SnapshotStateMap<Any, Double>,
    estimatedItemSizeForContentType: (Any?) -> Dp,
    density: Density,
    targetScrollPx: Double
) {
    // The newest target always overwrites the pending one, and an active loop picks it up on a
    // later frame.
    dragRequest.targetScrollPx = targetScrollPx.coerceIn(0.0, maxScrollPx.toDouble())
    // A null, completed or cancelled job fails this check, so a fresh loop is launched.
    if (dragRequest.job?.isActive == true) return

    dragRequest.job = coroutineScope.launch {
        while (true) {
            // withFrameNanos suspends until the next frame and returns its time, so each iteration
            // is tied to one frame.
            val frameNanos = withFrameNanos { it }
            // A last-dispatch time of 0 counts as never dispatched, so the first target goes out
            // on the first frame.
            val elapsedNanos = frameNanos - dragRequest.lastDispatchFrameNanos
            // Throttle dispatches to at most one every 72 ms.
            if (dragRequest.lastDispatchFrameNanos != 0L &&
                elapsedNanos < NativeLazyScrollbarDragDispatchIntervalNanos
            ) {
                // Skipping keeps the pending target, which may still be overwritten before the
                // next frame.
                continue
            }

            // No pending target means nothing is left to send; clearing job lets the next schedule
            // call launch a new loop.
            val target = dragRequest.targetScrollPx ?: run {
                dragRequest.job = null
                return@launch
            }
            // The target is consumed before dispatch, so a later schedule call is the only thing
            // that sets it again.
            dragRequest.targetScrollPx = null
            dragRequest.lastDispatchFrameNanos = frameNanos
            nativeLazyScrollbarRequestScrollToAbsolutePosition(
                maxScrollPx,
                state,
                totalItemsCount,
                itemSpacingPx,
                fixedItemSizePx,
                measuredItemSizes,
                fallbackItemSizePx,
                itemContentTypes,
                itemContentType,
                estimatedTypeItemSizesPx,
                estimatedItemSizeForContentType,
                density,
                target
            )
            // The loop ends unless a newer target is pending; if one is, it waits for the next
            // frame, where the throttle applies.
            if (dragRequest.targetScrollPx == null) {
                dragRequest.job = null
                return@launch
            }
        }
    }
}

internal fun nativeLazyScrollbarForceScrollToStart(
    dragRequest: NativeLazyScrollbarDragRequest,
    coroutineScope: CoroutineScope,
    state: LazyListState
) {
    dragRequest.clear()
    // scrollToItem suspends, so it runs in a launched coroutine and this function returns before
    // the scroll happens.
    coroutineScope.launch {
        state.scrollToItem(index = 0, scrollOffset = 0)
    }
}

// Large scroll offset into the last item; the list clamps it to its end.
private const val LazyScrollbarEndScrollOffset = Int.MAX_VALUE / 4

internal fun nativeLazyScrollbarForceScrollToEnd(
    dragRequest: NativeLazyScrollbarDragRequest,
    coroutineScope: CoroutineScope,
    state: LazyListState,
    totalItemsCount: Int,
) {
    dragRequest.clear()
    coroutineScope.launch {
        // Uses the same oversized end offset as the drag path, with index 0 when the list is
        // empty.
        state.scrollToItem((totalItemsCount - 1).coerceAtLeast(0), LazyScrollbarEndScrollOffset)
    }
}
