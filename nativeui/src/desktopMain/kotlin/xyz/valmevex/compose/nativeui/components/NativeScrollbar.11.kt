/*
 * Renders desktop scrollbar thumbs: a vertical one for a LazyListState and a horizontal one for a
 * ScrollState. The vertical thumb builds a height table for every item, using measured sizes for
 * visible items and estimates for the rest, and derives the thumb's size and position from it.
 * Taps on the track and drags of the thumb become scrollToItem calls launched in a remembered
 * coroutine scope. Live drags scroll as the thumb moves; otherwise one scroll is issued when the
 * drag stops, and drag activity is reported through onDragActiveChange, which also receives false
 * on disposal. The horizontal thumb maps drag deltas proportionally onto ScrollState.scrollTo.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The track is the viewport height minus contentPadding at each end. When inverted is set, the
 * mapping is mirrored, so a scroll fraction of 0 places the thumb at the bottom of the track.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeLazyVerticalScrollbarThumb(
    state: LazyListState,
    thickness: Dp,
    contentPadding: Dp,
    yPlacement: NativeScrollbarYPlacement,
    minThumbSize: Dp,
    estimatedItemSize: Dp,
    estimatedItemSizeForContentType: (Any?) -> Dp?,
    itemContentType: (Int) -> Any?,
    liveScrollOnThumbDrag: Boolean,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val dragRequest = remember { NativeLazyScrollbarDragRequest() }
    var hovered by remember { mutableStateOf(false) }
    // Holds the most recent live-drag scroll job, so that a newer drag delta cancels it before
    // issuing its own scroll.
    val scheduledScroll = remember { mutableStateOf<Job?>(null) }

    // Sizes of all items: measured where visible, estimated from the content type otherwise.
    val layoutInfo = state.layoutInfo
    val totalItemsCount = layoutInfo.totalItemsCount
    val defaultItemSizePx = with(density) { estimatedItemSize.toPx() }
    // Rebuilt on every recomposition. For example, with three items where only index 1 is visible
    // at 40px and the estimate is 50px, the table is [50, 40, 50] and the content height is 140.
    val itemSizesPx = FloatArray(totalItemsCount) { index ->
        layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }?.size?.toFloat()
            ?: estimatedItemSizeForContentType(itemContentType(index))?.let { with(density) { it.toPx() } }
            ?: defaultItemSizePx
    }
    val contentHeightPx = itemSizesPx.sum()
    // Sums the sizes before the first visible item and adds the offset within that item. With the
    // table above, index 1 at offset 10 gives 50 + 10 = 60.
    val scrolledPx = itemSizesPx.take(state.firstVisibleItemIndex).sum() + state.firstVisibleItemScrollOffset
    val viewportHeightPx = layoutInfo.viewportSize.height
    val trackHeightPx = (viewportHeightPx - 2 * with(density) { contentPadding.roundToPx() }).coerceAtLeast(0)
    val maxScrollPx = (contentHeightPx - viewportHeightPx).coerceAtLeast(0f)
    // Thumb height is proportional to the visible share of the content. For example, track 180,
    // viewport 200 and content 800 give 45. The minimum size is applied first and the track height
    // last, so the track wins when minThumbSize exceeds it.
    val thumbHeightPx = (if (contentHeightPx > 0f) {
        (trackHeightPx * viewportHeightPx / contentHeightPx).roundToInt()
    } else trackHeightPx)
        .coerceAtLeast(with(density) { minThumbSize.roundToPx() })
        .coerceAtMost(trackHeightPx)
    // This is zero when the thumb fills the track; fractionForOffset then yields 0.
    val maxOffset = trackHeightPx - thumbHeightPx
    val scrollFraction = if (maxScrollPx > 0f) (scrolledPx / maxScrollPx).coerceIn(0f, 1f) else 0f
    // Example: scrolled 60 of maxScroll 600 gives a fraction of 0.1, and with maxOffset 135 the
    // offset is 13.5, rounded to 14. When inverted, 0.9 × 135 = 121.5 rounds to 122.
    val thumbOffsetPx = ((if (inverted) 1f - scrollFraction else scrollFraction) * maxOffset).roundToInt()

    fun clearDragRequest() {
        dragRequest.clear()
    }

    // Converts an absolute scroll position into an item index and the offset inside that item.
    fun itemPositionFor(targetPx: Double): Pair<Int, Int> {
        var remainingPx = targetPx.toFloat()
        var index = 0
        while (index < itemSizesPx.size - 1 && remainingPx >= itemSizesPx[index]) {
            remainingPx -= itemSizesPx[index]
            index++
        }
        return index to remainingPx.roundToInt()
    }

    // Unlike scheduleScrollToAbsolute, this does not cancel earlier jobs; it only clears the
    // pending drag request.
    fun requestScrollToAbsoluteNow(targetPx: Double) {
        dragRequest.clear()
        val (index, offset) = itemPositionFor(targetPx)
        scope.launch {
            state.scrollToItem(index, offset)
        }
    }

    fun scheduleScrollToAbsolute(targetPx: Double) {
        val (index, offset) = itemPositionFor(targetPx)
        // Cancelling the previous job means rapid drag deltas leave only the newest target
        // pending.
        scheduledScroll.value?.cancel()
        scheduledScroll.value = scope.launch {
            state.scrollToItem(index, offset)
        }
    }

    fun forceScrollToStart() {
        dragRequest.clear()
        scope.launch {
            state.scrollToItem(0)
        }
    }

    fun forceScrollToEnd() {
        dragRequest.clear()
        scope.launch {
            // Targets the last index with a large offset instead of a computed one, so reaching
            // the end does not depend on the estimated item sizes.
            state.scrollToItem((totalItemsCount - 1).coerceAtLeast(0), 536870911)
        }
    }

    // The lambdas, pointer blocks and drag state below are created once. Reading through these
    // holders gives them the values from the latest composition instead of the first.
    val currentMaxScrollPx by rememberUpdatedState(maxScrollPx)
    val currentMaxOffset by rememberUpdatedState(maxOffset)
    val currentThumbOffsetPx by rememberUpdatedState(thumbOffsetPx)
    val currentThumbHeightPx by rememberUpdatedState(thumbHeightPx)
    val currentOnDragActiveChange by rememberUpdatedState(onDragActiveChange)
    val currentRequestScrollToAbsoluteNow by rememberUpdatedState(::requestScrollToAbsoluteNow)
    val currentScheduleScrollToAbsolute by rememberUpdatedState(::scheduleScrollToAbsolute)
    val currentForceScrollToStart by rememberUpdatedState(::forceScrollToStart)
    val currentForceScrollToEnd by rememberUpdatedState(::forceScrollToEnd)
    val currentClearDragRequest by rememberUpdatedState(::clearDragRequest)
    val currentLiveScrollOnThumbDrag by rememberUpdatedState(liveScrollOnThumbDrag)

    // Used by track taps. It does nothing unless live scrolling on drag is enabled.
    val jumpToFraction = remember<(Float) -> Unit> {
        { fraction ->
            if (currentLiveScrollOnThumbDrag) {
                currentRequestScrollToAbsoluteNow((fraction.coerceIn(0f, 1f) * currentMaxScrollPx).toDouble())
            }
        }
    }
    val currentJumpToFraction by rememberUpdatedState(jumpToFraction)

    // Near the ends the list is pinned to its first or last item instead of an estimated position.
    val dragToFraction = remember<(Float) -> Unit> {
        { fraction ->
            val coercedFraction = fraction.coerceIn(0f, 1f)
            if (currentLiveScrollOnThumbDrag) {
                // Fractions within 0.0001 of either end snap to the first or last item, so size
                // estimates cannot leave the list just short of an end.
                if (coercedFraction <= 0.0001f) {
                    currentForceScrollToStart()
                } else if (coercedFraction >= 0.9999f) {
                    currentForceScrollToEnd()
                } else {
                    currentScheduleScrollToAbsolute((coercedFraction * currentMaxScrollPx).toDouble())
                }
            }
        }
    }
    val currentDragToFraction by rememberUpdatedState(dragToFraction)

    // The key is a remembered object, so onDispose runs only when the thumb leaves composition. A
    // drag cut short that way still reports false.
    DisposableEffect(dragRequest) {
        onDispose {
            dragRequest.clear()
            currentOnDragActiveChange(false)
        }
    }

    // Example: offset 27 with maxOffset 135 gives 0.2, or 0.8 when inverted. The result is not
    // clamped, so callers coerce it.
    fun fractionForOffset(offsetPx: Float): Float {
        val fraction = if (currentMaxOffset > 0) offsetPx / currentMaxOffset else 0f
        return if (inverted) 1f - fraction else fraction
    }

    // Non-null only while a drag is in progress. The thumb then follows the pointer instead of the
    // position derived from the estimated scroll.
    var dragOffsetPx by remember { mutableStateOf<Float?>(null) }
    val displayedOffsetPx = dragOffsetPx?.roundToInt()?.coerceIn(0, maxOffset) ?: thumbOffsetPx
    val thumbColor = if (hovered) Color(0x99808080) else Color(0x66808080)

    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(thickness)
            .padding(vertical = contentPadding)
            .pointerInput(inverted) {
                // A tap outside the thumb centres the thumb on the tap point. With thumb height
                // 45, a tap at y = 100 targets offset 77.5, which is a fraction of about 0.574 of
                // maxOffset 135.
                detectTapGestures { position ->
                    val thumbTop = currentThumbOffsetPx
                    if (position.y < thumbTop || position.y > thumbTop + currentThumbHeightPx) {
                        currentJumpToFraction(fractionForOffset(position.y - currentThumbHeightPx / 2f))
                    }
                }
            }
    ) {
        Box(
            modifier = Modifier
                .offset { IntOffset(0, displayedOffsetPx) }
                .width(thickness)
                .height(with(density) { thumbHeightPx.toDp() })
                .background(thumbColor, CircleShape)
                .draggable(
                    orientation = Orientation.Vertical,
                    state = rememberDraggableState { delta ->
                        val newOffset = ((dragOffsetPx ?: currentThumbOffsetPx.toFloat()) + delta)
                            .coerceIn(0f, currentMaxOffset.toFloat())
                        // The offset accumulates raw deltas clamped to the track, starting from
                        // the thumb position captured in onDragStarted.
                        dragOffsetPx = newOffset
                        currentDragToFraction(fractionForOffset(newOffset))
                    },
                    onDragStarted = {
                        dragOffsetPx = currentThumbOffsetPx.toFloat()
                        currentOnDragActiveChange(true)
                    },
                    onDragStopped = {
                        val finalOffsetPx = dragOffsetPx
                        dragOffsetPx = null
                        currentClearDragRequest()
                        if (!currentLiveScrollOnThumbDrag && finalOffsetPx != null) {
                            // In non-live mode this is the only scroll a drag produces, and it
                            // uses the same end thresholds as live dragging.
                            val fraction = fractionForOffset(finalOffsetPx).coerceIn(0f, 1f)
                            when {
                                fraction <= 0.0001f -> currentForceScrollToStart()
                                fraction >= 0.9999f -> currentForceScrollToEnd()
                                else -> currentRequestScrollToAbsoluteNow((fraction * currentMaxScrollPx).toDouble())
                            }
                        }
                        currentOnDragActiveChange(false)
                    }
                )
                .onPointerEvent(PointerEventType.Enter) { hovered = true }
                .onPointerEvent(PointerEventType.Exit) { hovered = false }
        )
    }
}

/**
 * The thumb spans containerWidth, and its length is proportional to the visible share of the
 * content. It handles drags only, not taps.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun NativeHorizontalScrollbarThumb(
    state: ScrollState,
    containerWidth: Int,
    thickness: Dp,
    inverted: Boolean
) {
    // With nothing to scroll, no thumb is drawn.
    if (state.maxValue <= 0) return
    var hovered by remember { mutableStateOf(false) }
    if (containerWidth <= 0) return

    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    val thicknessPx = with(density) { thickness.toPx() }
    // Example: containerWidth 300 and maxValue 600 give content 900, a thumb of 300 × 300 / 900 =
    // 100 and maxOffset 200. The thumb is never shorter than its thickness.
    val contentWidth = containerWidth + state.maxValue
    val thumbWidthPx = (containerWidth.toFloat() * containerWidth / contentWidth)
        .coerceAtLeast(thicknessPx)
        .coerceAtMost(containerWidth.toFloat())
        .roundToInt()
    val maxOffset = containerWidth - thumbWidthPx
    val scrollFraction = state.value.toFloat() / state.maxValue
    val offsetPx = ((if (inverted) 1f - scrollFraction else scrollFraction) * maxOffset).roundToInt()

    // Maps a thumb movement onto the scroll range of the content.
    fun scrollByThumb(delta: Float) {
        if (maxOffset <= 0) return
        // Scales thumb pixels to content pixels. In the example above, a 10px drag scrolls 10 /
        // 200 × 600 = 30px, clamped to 0..maxValue.
        val scrollDelta = delta / maxOffset * state.maxValue
        scope.launch {
            state.scrollTo((state.value + scrollDelta).roundToInt().coerceIn(0, state.maxValue))
        }
    }

    val thumbColor = if (hovered) Color(0x99808080) else Color(0x66808080)

    Box(
        modifier = Modifier
            .offset { IntOffset(offsetPx, 0) }
            .width(with(density) { thumbWidthPx.toDp() })
            .height(thickness)
            .background(thumbColor, CircleShape)
            .draggable(
                orientation = Orientation.Horizontal,
                state = rememberDraggableState { delta ->
                    scrollByThumb(if (inverted) -delta else delta)
                }
            )
            .onPointerEvent(PointerEventType.Enter) { hovered = true }
            .onPointerEvent(PointerEventType.Exit) { hovered = false }
    )
}
