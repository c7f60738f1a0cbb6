/*
 * Draws a draggable scrollbar thumb for a lazy vertical list, sizing and placing it from an
 * estimated total content height. That height comes from a fixed item size when one is given.
 * Otherwise it comes from an estimate index seeded with a fallback item size and refined with the
 * measured sizes of visible items. The scroll position is mapped to a thumb offset on the rail.
 * Drag and tap gestures map the thumb position back to a scroll target, applied either as a raw
 * delta against the estimated position or, near either edge, as an exact scrollToItem. While a
 * drag is active, a drag session freezes the thumb geometry, and measured sizes are not fed into
 * the index.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Draws the thumb of a vertical scrollbar for a lazy list: it measures the visible items,
 * estimates the content height, tracks drag state and places the thumb on the rail.
 */
@Composable
private fun NativeLazyVerticalScrollbarThumb(
    state: LazyListState,
    size: Dp,
    hitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    itemSize: Dp,
    estimatedItemSize: Dp,
    estimatedItemSizeForContentType: (contentType: Any?) -> Dp,
    itemContentType: (index: Int) -> Any?,
    liveScrollOnThumbDrag: Boolean,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) {
    val layoutInfo = state.layoutInfo
    val totalItemsCount = layoutInfo.totalItemsCount
    val visibleItems = layoutInfo.visibleItemsInfo
    // With no items or nothing laid out there is nothing to measure, so no thumb is composed.
    if (totalItemsCount <= 0 || visibleItems.isEmpty()) return
    val viewportHeightPx = (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset)
        .coerceAtLeast(0)
    if (viewportHeightPx <= 0) return

    val density = LocalDensity.current
    // A specified item size that is not finite or not positive returns early and hides the thumb,
    // unlike the estimated size below, which only falls back to null.
    val fixedItemSizePx = if (itemSize == Dp.Unspecified) {
        null
    } else {
        with(density) { itemSize.toPx().toDouble() }.takeIf { value ->
            value.isFinite() && value > 0.0
        } ?: return
    }
    val estimatedFallbackItemSizePx = if (estimatedItemSize == Dp.Unspecified) {
        null
    } else {
        with(density) { estimatedItemSize.toPx().toDouble() }.takeIf { value ->
            value.isFinite() && value > 0.0
        }
    }
    // The session holds the thumb offset, height and ranges captured at drag start, and
    // dragThumbDeltaPx accumulates pointer movement relative to that start.
    var dragSession by remember { mutableStateOf<NativeLazyScrollbarDragSession?>(null) }
    var dragThumbDeltaPx by remember { mutableFloatStateOf(0f) }
    val dragging = dragSession != null
    // Sampling is skipped when a fixed size exists and is recomputed only when one of these keys
    // changes, not on every scroll.
    val sampledFallbackItemSizePx = remember(
        totalItemsCount,
        fixedItemSizePx,
        estimatedFallbackItemSizePx,
        estimatedItemSizeForContentType,
        itemContentType,
        density,
    ) {
        if (fixedItemSizePx != null) {
            null
        } else {
            nativeLazyScrollbarSampledBaselineItemSize(
                totalItemsCount,
                estimatedFallbackItemSizePx,
                itemContentType,
                { contentType ->
                    val estimatedSize = estimatedItemSizeForContentType(contentType)
                    if (estimatedSize == Dp.Unspecified) {
                        null
                    } else {
                        with(density) { estimatedSize.toPx().toDouble() }.takeIf { value ->
                            value.isFinite() && value > 0.0
                        }
                    }
                },
            )
        }
    }
    // Zero-size items are dropped; if none remain, average() yields NaN, which takeIf turns into
    // null.
    val visibleMeasuredAveragePx = visibleItems
        .map { it.size.toDouble() }
        .filter { it > 0.0 }
        .average()
        .takeIf { !it.isNaN() && it > 0.0 }

    fun estimatedContentTypeSizePx(contentType: Any?): Double? {
        val estimatedSize = estimatedItemSizeForContentType(contentType)
        return if (estimatedSize == Dp.Unspecified) {
            null
        } else {
            with(density) { estimatedSize.toPx().toDouble() }.takeIf { it.isFinite() && it > 0.0 }
        }
    }

    // Computed only when sampling gave nothing; an item's own contentType wins, with the
    // itemContentType lambda as the fallback, and items without a usable estimate are skipped.
    val visibleContentTypeEstimatePx = if (sampledFallbackItemSizePx != null) {
        null
    } else {
        visibleItems
            .mapNotNull { item ->
                val contentType = item.contentType ?: itemContentType(item.index)
                estimatedContentTypeSizePx(contentType)
            }
            .average()
            .takeIf { !it.isNaN() && it > 0.0 }
    }
    // Keyed on state and item count, so a count change discards the inferred value and inference
    // starts again.
    var inferredFallbackItemSizePx by remember(state, totalItemsCount) {
        mutableStateOf<Double?>(null)
    }
    val fallbackCandidatePx = sampledFallbackItemSizePx
        ?: visibleContentTypeEstimatePx
        ?: visibleMeasuredAveragePx
    // Priority is fixed size, then the sticky inferred value, then the current candidate; if all
    // are null the thumb is hidden.
    val fallbackItemSizePx = fixedItemSizePx
        ?: inferredFallbackItemSizePx
        ?: fallbackCandidatePx
        ?: return
    if (!fallbackItemSizePx.isFinite() || fallbackItemSizePx <= 0.0) return
    // Writing the inferred value after composition triggers recomposition, after which the next
    // line's chain prefers it over a candidate that shifts with the visible items; a sampled value
    // always overwrites it.
    SideEffect {
        // The inferred fallback sticks once known, so the estimate index stays stable.
        if (fixedItemSizePx == null) {
            if (sampledFallbackItemSizePx != null) {
                inferredFallbackItemSizePx = sampledFallbackItemSizePx
            } else if (inferredFallbackItemSizePx == null) {
                inferredFallbackItemSizePx = fallbackCandidatePx
            }
        }
    }
    // A new index is built whenever the fallback size changes, so measurements recorded in the
    // previous instance are not carried over.
    val estimateIndex = remember(state, totalItemsCount, fallbackItemSizePx) {
        NativeLazyScrollbarEstimateIndex(
            totalItemsCount,
            fallbackItemSizePx,
        )
    }
    // The revision lives as long as its index and is bumped only to invalidate the cached total
    // below.
    var estimateRevision by remember(estimateIndex) { mutableIntStateOf(0) }
    if (fixedItemSizePx == null) {
        SideEffect {
            // Measurements are not recorded while dragging, so the content estimate, and with it
            // the scroll mapping, stays fixed under the pointer.
            if (!dragging) {
                var changed = false
                visibleItems.forEach { item ->
                    changed = estimateIndex.updateMeasuredSize(
                        item.index,
                        item.size,
                    ) || changed
                }
                if (changed) {
                    estimateRevision += 1
                }
            }
        }
    }
    val itemSpacingPx = layoutInfo.mainAxisItemSpacing.coerceAtLeast(0).toDouble()
    val beforeContentPaddingPx = layoutInfo.beforeContentPadding.coerceAtLeast(0).toDouble()
    val afterContentPaddingPx = layoutInfo.afterContentPadding.coerceAtLeast(0).toDouble()
    val measuredItemsSizePx = remember(estimateIndex, estimateRevision) {
        estimateIndex.estimatedItemsSize()
    }
    // For example, 100 items whose sizes total 3000 px, 8 px spacing and 16 px padding on each
    // side give 3000 + 8 × 99 + 32 = 3824 px. The result is never less than the viewport.
    val estimatedContentHeightPx = maxOf(
        viewportHeightPx.toFloat(),
        (
            measuredItemsSizePx +
                itemSpacingPx * (totalItemsCount - 1).coerceAtLeast(0) +
                beforeContentPaddingPx +
                afterContentPaddingPx
            ).toFloat(),
    )
    // When the estimated content fits in the viewport there is nothing to scroll and no thumb is
    // drawn.
    if (estimatedContentHeightPx <= viewportHeightPx) return

    val scope = rememberCoroutineScope()
    var hovered by remember { mutableStateOf(false) }
    // The rail is the viewport minus the inline inset at both ends, matching the vertical padding
    // on the track modifier.
    val railHeightPx = (viewportHeightPx - with(density) { (NativeScrollbarRailInlineInset * 2).roundToPx() })
        .coerceAtLeast(0)
    if (railHeightPx <= 0) return
    val dragRequest = remember(state) { NativeLazyScrollbarDragRequest() }

    // The index is clamped to [0, totalItemsCount], and the result adds the spacing after each
    // preceding item, so index 3 with 8 px spacing adds 24 px.
    fun estimatedScrollBefore(firstVisibleItemIndex: Int): Double {
        val firstVisibleIndex = firstVisibleItemIndex.coerceIn(0, totalItemsCount)
        return estimateIndex.estimatedItemsSize(firstVisibleIndex) +
            itemSpacingPx * firstVisibleIndex
    }

    // This is an estimate in the same units as maxScrollPx, not an exact pixel offset.
    val scrolledPx = (
        estimatedScrollBefore(state.firstVisibleItemIndex) + state.firstVisibleItemScrollOffset
        ).coerceAtLeast(0.0)
    val maxScrollPx = (estimatedContentHeightPx - viewportHeightPx).coerceAtLeast(1f)
    // The canScroll flags pin the ends to exactly 0 and 1, because the estimated position may not
    // land on 0 or maxScrollPx precisely at the list edges.
    val scrollFraction = when {
        !state.canScrollBackward -> 0f
        !state.canScrollForward -> 1f
        else -> (scrolledPx / maxScrollPx).toFloat().coerceIn(0f, 1f)
    }
    val thumbHeightPx = nativeScrollbarThumbSizePx(
        railHeightPx,
        viewportHeightPx.toFloat(),
        estimatedContentHeightPx,
        with(density) { size.toPx() },
    )
    // Example: a 480 px rail with a 120 px thumb gives maxOffsetPx 360, and a fraction of 0.2
    // places the thumb at 72 px.
    val maxOffsetPx = (railHeightPx - thumbHeightPx).coerceAtLeast(0)
    val thumbOffsetPx = (scrollFraction * maxOffsetPx).roundToInt()
    // During a drag the thumb follows the pointer from the frozen session values, not the live
    // scroll position.
    val displayedThumbHeightPx = dragSession?.thumbHeightPx ?: thumbHeightPx
    val displayedThumbOffsetPx = dragSession?.let { session ->
        (session.startThumbOffsetPx + dragThumbDeltaPx)
            .roundToInt()
            .coerceIn(0, session.maxOffsetPx)
    } ?: thumbOffsetPx

    // The absolute target is converted to a delta from the current estimated position and
    // dispatched raw. With a target of 1000 and a current position of 300, 700 px is dispatched.
    fun requestScrollToAbsoluteNow(targetPx: Double) {
        val absoluteTargetPx = targetPx.coerceIn(0.0, maxScrollPx.toDouble())
        val currentPx = estimatedScrollBefore(state.firstVisibleItemIndex) +
            state.firstVisibleItemScrollOffset
        val deltaPx = (absoluteTargetPx - currentPx).toFloat()
        if (deltaPx != 0f) {
            state.dispatchRawDelta(deltaPx)
        }
    }

    // Each call takes a new request id, and the launched job waits one frame. Only the job whose
    // id is still the latest scrolls, so fast drags apply at most the newest target.
    fun scheduleScrollToAbsolute(targetPx: Double) {
        val requestId = dragRequest.start()
        scope.launch {
            withFrameNanos { }
            if (!dragRequest.isLatest(requestId)) return@launch
            requestScrollToAbsoluteNow(targetPx)
        }
    }

    // Edges use scrollToItem, which lands exactly on the first item rather than relying on the
    // estimate; clearing first cancels any pending frame-delayed request.
    fun forceScrollToStart() {
        dragRequest.clear()
        scope.launch {
            state.scrollToItem(0, 0)
        }
    }

    fun forceScrollToEnd() {
        dragRequest.clear()
        scope.launch {
            // coerceAtLeast(1) keeps the index at zero or above even when the count is zero.
            state.scrollToItem(totalItemsCount.coerceAtLeast(1) - 1, 0)
        }
    }

    // These are read inside pointerInput, which does not restart when list values change, so the
    // gesture always sees the latest values without restarting.
    val currentMaxScrollPx by rememberUpdatedState(maxScrollPx)
    val currentMaxOffsetPx by rememberUpdatedState(maxOffsetPx)
    val currentThumbOffsetPx by rememberUpdatedState(thumbOffsetPx)
    val currentThumbHeightPx by rememberUpdatedState(thumbHeightPx)
    val currentOnDragActiveChange by rememberUpdatedState(onDragActiveChange)
    val currentLiveScrollOnThumbDrag by rememberUpdatedState(liveScrollOnThumbDrag)
    val currentClearDragRequest by rememberUpdatedState { dragRequest.clear() }
    val currentRequestScrollToAbsoluteNow by rememberUpdatedState(::requestScrollToAbsoluteNow)
    val currentScheduleScrollToAbsolute by rememberUpdatedState(::scheduleScrollToAbsolute)
    val currentForceScrollToStart by rememberUpdatedState(::forceScrollToStart)
    val currentForceScrollToEnd by rememberUpdatedState(::forceScrollToEnd)
    // Used at drag start for an immediate, unscheduled jump; it does nothing when live scrolling
    // is off.
    val currentJumpToFraction by rememberUpdatedState { fraction: Float ->
        if (currentLiveScrollOnThumbDrag) {
            currentRequestScrollToAbsoluteNow((fraction * currentMaxScrollPx).toDouble())
        }
    }
    // Fractions within 0.0001 of either end snap to an exact edge scroll; the rest are
    // frame-coalesced.
    val currentDragToFraction by rememberUpdatedState { fraction: Float ->
        if (currentLiveScrollOnThumbDrag) {
            when {
                fraction <= 0.0001f -> currentForceScrollToStart()
                fraction >= 0.9999f -> currentForceScrollToEnd()
                else -> currentScheduleScrollToAbsolute((fraction * currentMaxScrollPx).toDouble())
            }
        }
    }

    // Leaving composition mid-drag still drops pending requests and reports the drag as inactive.
    DisposableEffect(Unit) {
        onDispose {
            dragRequest.clear()
            currentOnDragActiveChange(false)
        }
    }

    val trackModifier = Modifier
        .fillMaxHeight()
        .width(hitSize)
        .padding(vertical = NativeScrollbarRailInlineInset)
    // The detector is not restarted by item count changes, so an active drag keeps running;
    // snappedBoundary is reset at each drag start.
    val thumbDragModifier = Modifier.pointerInput(Unit) {
        // -1 or 1 once the thumb has been snapped to the start or end edge, 0 otherwise.
        var snappedBoundary = 0
        detectDragGestures(
            onDragStart = { offset ->
                dragThumbDeltaPx = 0f
                snappedBoundary = 0
                val startThumbOffsetPx = currentThumbOffsetPx
                val thumbBottomPx = startThumbOffsetPx + currentThumbHeightPx
                val maxOffsetPx = currentMaxOffsetPx
                val pressedInsideThumb = offset.y >= startThumbOffsetPx &&
                    offset.y <= thumbBottomPx
                val anchoredThumbOffsetPx = if (maxOffsetPx > 0 && !pressedInsideThumb) {
                    // The thumb centre is placed under the pointer. With the pointer at 300 px, a
                    // 120 px thumb and maxOffsetPx 360, the fraction is (300 − 60) / 360 ≈ 0.667.
                    val targetFraction = ((offset.y - currentThumbHeightPx / 2f) / maxOffsetPx)
                        .coerceIn(0f, 1f)
                    currentJumpToFraction(targetFraction)
                    // Recording the snap prevents the first onDrag from firing the same edge
                    // scroll again.
                    snappedBoundary = when {
                        targetFraction <= 0.0001f -> -1
                        targetFraction >= 0.9999f -> 1
                        else -> 0
                    }
                    (targetFraction * maxOffsetPx).roundToInt()
                } else {
                    // A press inside the thumb keeps its current offset, so the thumb does not
                    // jump when grabbed.
                    startThumbOffsetPx
                }
                dragSession = NativeLazyScrollbarDragSession(
                    anchoredThumbOffsetPx.coerceIn(0, maxOffsetPx),
                    maxOffsetPx,
                    currentMaxScrollPx,
                    currentThumbHeightPx,
                )
                currentOnDragActiveChange(true)
            },
            onDragEnd = {
                val finalFraction = dragSession
                    ?.takeIf { it.maxOffsetPx > 0 }
                    ?.let { session ->
                        ((session.startThumbOffsetPx + dragThumbDeltaPx) / session.maxOffsetPx)
                            .coerceIn(0f, 1f)
                    }
                dragSession = null
                dragThumbDeltaPx = 0f
                snappedBoundary = 0
                currentClearDragRequest()
                when {
                    // On release, the edges again use exact scrolls and any other fraction is
                    // applied immediately rather than scheduled.
                    finalFraction != null && finalFraction <= 0.0001f -> currentForceScrollToStart()
                    finalFraction != null && finalFraction >= 0.9999f -> currentForceScrollToEnd()
                    finalFraction != null ->
                        currentRequestScrollToAbsoluteNow((finalFraction * currentMaxScrollPx).toDouble())
                }
                currentOnDragActiveChange(false)
            },
            onDragCancel = {
                dragSession = null
                dragThumbDeltaPx = 0f
                snappedBoundary = 0
                currentClearDragRequest()
                currentOnDragActiveChange(false)
            },
            onDrag = { change, dragAmount ->
                change.consume()
                val session = dragSession ?: return@detectDragGestures
                dragThumbDeltaPx = (dragThumbDeltaPx + dragAmount.y).coerceIn(
                    minimumValue = (-session.startThumbOffsetPx).toFloat(),
                    maximumValue = (session.maxOffsetPx - session.startThumbOffsetPx).toFloat(),
                )
                val fraction = if (session.maxOffsetPx > 0) {
                    ((session.startThumbOffsetPx + dragThumbDeltaPx) / session.maxOffsetPx)
                        .coerceIn(0f, 1f)
                } else {
                    // With no room to move, the fraction is 0, which counts as the start boundary.
                    0f
                }
                val boundary = when {
                    fraction <= 0.0001f -> -1
                    fraction >= 0.9999f -> 1
                    else -> 0
                }
                if (boundary != 0) {
                    // Edge scrolls fire only when entering a boundary, not on every move while
                    // pinned there.
                    if (currentLiveScrollOnThumbDrag && snappedBoundary != boundary) {
                        if (boundary < 0) currentForceScrollToStart() else currentForceScrollToEnd()
                    }
                    snappedBoundary = boundary
                } else {
                    // Leaving the boundary re-arms the snap, so returning to the edge scrolls to
                    // it again.
                    snappedBoundary = 0
                    currentDragToFraction(fraction)
                }
            },
        )
    }.pointerInput(Unit) {
        // A press on the rail outside the thumb that is released without dragging jumps the thumb
        // centre to the pointer on release.
        detectTapGestures(
            onTap = { offset ->
                val maxOffsetPx = currentMaxOffsetPx
                if (maxOffsetPx > 0 && (offset.y < currentThumbOffsetPx || offset.y > currentThumbOffsetPx + currentThumbHeightPx)) {
                    // Same centring as the drag start, but tap-to-jump scrolls even when live
                    // scrolling on thumb drag is off.
                    val fraction = ((offset.y - currentThumbHeightPx / 2f) / maxOffsetPx).coerceIn(0f, 1f)
                    when {
                        fraction <= 0.0001f -> currentForceScrollToStart()
                        fraction >= 0.9999f -> currentForceScrollToEnd()
                        else -> currentRequestScrollToAbsoluteNow((fraction * currentMaxScrollPx).toDouble())
                    }
                }
            },
        )
    }

    Box(
        modifier = trackModifier.then(thumbDragModifier),
    ) {
        // The thumb is aligned to the end or start edge of the track according to yPlacement and
        // offset vertically in pixels.
        Box(
            modifier = Modifier
                .align(
                    if (yPlacement == NativeScrollbarYPlacement.Right) {
                        Alignment.TopEnd
                    } else {
                        Alignment.TopStart
                    },
                )
                .offset { IntOffset(x = 0, y = displayedThumbOffsetPx) }
                .width(size)
                .height(with(density) { displayedThumbHeightPx.toDp() })
                .nativeOnPointerEvent(PointerEventType.Enter) { hovered = true }
                .nativeOnPointerEvent(PointerEventType.Exit) { hovered = false }
                .background(
                    nativeScrollbarThumbColor(inverted, hovered),
                    RoundedCornerShape(NativeThemeDefaults.semantic.scrollbar.borderRadius),
                ),
        )
    }
}
