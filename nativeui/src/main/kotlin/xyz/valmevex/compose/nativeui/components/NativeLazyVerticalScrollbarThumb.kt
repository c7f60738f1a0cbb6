/*
 * Draws a vertical scrollbar thumb for a LazyListState and turns drags and presses on its rail
 * into scroll requests. Each composition reads the list's layout info, records the sizes and
 * content types of visible items in state maps, and derives from them an estimated content height,
 * the thumb height and the thumb offset. The pointer handlers read those derived values through
 * rememberUpdatedState holders. During a drag, dragSessionState freezes the thumb height and
 * travel range, and dragThumbDeltaPxState tracks pointer travel, so the thumb follows the pointer
 * rather than the estimate. Scrolling goes through shared helpers and dragRequest, which is
 * cleared on drag end, cancel and disposal, and onDragActiveChange is told true at drag start and
 * false at each of those three points.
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
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.max
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Vertical scrollbar thumb for a lazy list. The total content height is estimated from a fixed
 * item size, an estimated item size or the item sizes measured so far; dragging the thumb or
 * pressing on the rail scrolls the list.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeLazyVerticalScrollbarThumb(
    state: LazyListState,
    size: Dp,
    hitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    itemSize: Dp,
    estimatedItemSize: Dp,
    estimatedItemSizeForContentType: (Any?) -> Dp,
    itemContentType: (Int) -> Any?,
    liveScrollOnThumbDrag: Boolean,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) {
    // Nothing is drawn when the list has no items or nothing is laid out yet.
    val layoutInfo = state.layoutInfo
    val totalItems = layoutInfo.totalItemsCount
    val visibleItems = layoutInfo.visibleItemsInfo
    if (totalItems <= 0 || visibleItems.isEmpty()) return
    // Viewport height is end offset minus start offset, clamped at zero; for example offsets 0 and
    // 800 give 800 px.
    val viewportHeightPx = max(layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset, 0)
    if (viewportHeightPx <= 0) return
    val density = LocalDensity.current
    // A specified fixed size that converts to zero or a negative px value makes the whole thumb
    // return without drawing, while a non-positive estimated size below just becomes null.
    val fixedItemSizePx = if (itemSize != Dp.Unspecified) {
        with(density) { itemSize.toPx() }.toDouble().takeIf { it > 0.0 } ?: return
    } else {
        null
    }
    val estimatedFallbackItemSizePx = if (estimatedItemSize != Dp.Unspecified) {
        with(density) { estimatedItemSize.toPx() }.toDouble().takeIf { it > 0.0 }
    } else {
        null
    }
    // Per-content-type size estimates in px, dropped and rebuilt when the estimate lambda or the
    // density changes; a null content type is stored under the Unit key because map keys here are
    // non-null.
    val estimatedTypeItemSizesPx = remember(estimatedItemSizeForContentType, density) {
        mutableStateMapOf<Any, Double>()
    }
    // Non-null only while a drag is active; it holds the thumb geometry captured at drag start.
    val dragSessionState = remember {
        mutableStateOf<NativeLazyScrollbarDragSession?>(null)
    }
    // Vertical pointer travel accumulated since drag start, clamped in onDrag so the thumb stays
    // on the rail.
    val dragThumbDeltaPxState = remember {
        mutableFloatStateOf(0f)
    }
    val isDragging = dragSessionState.value != null
    // Measured item heights keyed by item index; both maps start empty again when a different
    // LazyListState is passed.
    val measuredItemSizesPx = remember(state) {
        mutableStateMapOf<Int, Int>()
    }
    val measuredItemContentTypes = remember(state) {
        mutableStateMapOf<Int, Any?>()
    }
    // Measurements are needed only without a fixed size; while a drag is active nothing is
    // recorded, so the maps that feed the size estimates stay unchanged for the length of the
    // drag.
    if (fixedItemSizePx == null) {
        SideEffect {
            if (!isDragging) {
                visibleItems.forEach { visibleItem ->
                    if (visibleItem.size > 0) {
                        // Items of size 0 are not recorded, and a value is written only when it
                        // differs, so an unchanged layout causes no state-map writes.
                        val previous = measuredItemSizesPx[visibleItem.index]
                        if (previous == null || previous != visibleItem.size) {
                            measuredItemSizesPx[visibleItem.index] = visibleItem.size
                        }
                    }
                    if (measuredItemContentTypes[visibleItem.index] != visibleItem.contentType) {
                        measuredItemContentTypes[visibleItem.index] = visibleItem.contentType
                    }
                    val contentTypeKey = visibleItem.contentType ?: Unit
                    // Each content type's estimate is asked for once and then kept; an unspecified
                    // or non-positive result is not stored, so the lambda is asked again on a
                    // later pass.
                    if (!estimatedTypeItemSizesPx.containsKey(contentTypeKey)) {
                        val estimate = estimatedItemSizeForContentType(visibleItem.contentType)
                        if (estimate != Dp.Unspecified) {
                            with(density) { estimate.toPx() }.toDouble()
                                .takeIf { it > 0.0 }
                                ?.let { estimatedTypeItemSizesPx[contentTypeKey] = it }
                        }
                    }
                }
                // Entries at indices the list no longer has are dropped; for example, if the count
                // falls from 50 to 30, indices 30 to 49 are removed. The filter builds a separate
                // list first, so removing entries does not disturb the key iteration.
                measuredItemSizesPx.keys
                    .filter { it >= totalItems }
                    .forEach { measuredItemSizesPx.remove(it) }
                measuredItemContentTypes.keys
                    .filter { it >= totalItems }
                    .forEach { measuredItemContentTypes.remove(it) }
            }
        }
    }
    // Average size in priority order: fixed size, then estimated size, then the mean of measured
    // sizes, then the mean of the visible sizes. The mean of an empty list is NaN, hence that
    // check; measured sizes of 40 and 60 give 50.
    val averageItemSizePx = fixedItemSizePx
        ?: estimatedFallbackItemSizePx
        ?: measuredItemSizesPx.values.takeIf { it.isNotEmpty() }?.average()
        ?: visibleItems.map(LazyListItemInfo::size).average()
            .takeIf { !it.isNaN() && it > 0.0 }
        ?: return
    // Guards against a non-positive average that would make the content estimate meaningless.
    if (averageItemSizePx <= 0.0) return
    // Negative spacing or padding is treated as zero.
    val itemSpacingPx = max(layoutInfo.mainAxisItemSpacing, 0).toDouble()
    val beforePaddingPx = max(layoutInfo.beforeContentPadding, 0).toDouble()
    val afterPaddingPx = max(layoutInfo.afterContentPadding, 0).toDouble()

    // These local wrappers bind this composition's maps and sizes, so callers pass only an index.
    fun measuredSizeOrFallback(index: Int): Double =
        nativeLazyScrollbarMeasuredSizeOrFallback(
            fixedItemSizePx,
            measuredItemSizesPx,
            averageItemSizePx,
            measuredItemContentTypes,
            itemContentType,
            estimatedTypeItemSizesPx,
            estimatedItemSizeForContentType,
            density,
            index,
        )

    fun estimatedScrollBefore(index: Int): Double =
        nativeLazyScrollbarEstimatedScrollBefore(
            totalItems,
            itemSpacingPx,
            fixedItemSizePx,
            measuredItemSizesPx,
            averageItemSizePx,
            measuredItemContentTypes,
            itemContentType,
            estimatedTypeItemSizesPx,
            estimatedItemSizeForContentType,
            density,
            index,
        )

    // With a fixed size this is one multiply, for example 100 items at 48 px give 4800. Otherwise
    // every index goes through measuredSizeOrFallback, so the work grows with the item count on
    // each composition.
    val measuredItemsSizePx = if (fixedItemSizePx != null) {
        fixedItemSizePx * totalItems
    } else {
        (0 until totalItems).fold(0.0) { total, index ->
            total + measuredSizeOrFallback(index)
        }
    }
    // Spacing sits only between items, so there are n - 1 gaps. For example 4800 px of items, 8 px
    // spacing over 99 gaps and 16 px padding at each end give 4800 + 792 + 32 = 5624.
    val estimatedContentSizePx = measuredItemsSizePx +
        (itemSpacingPx * (totalItems - 1).coerceAtLeast(0)) +
        beforePaddingPx +
        afterPaddingPx
    // The content height is never below the viewport, and the thumb is not drawn when the content
    // fits.
    val estimatedContentHeightPx = max(viewportHeightPx.toFloat(), estimatedContentSizePx.toFloat())
    val canScroll = estimatedContentHeightPx > viewportHeightPx
    if (!canScroll) return
    val scope = rememberCoroutineScope()
    val isHovered = remember { mutableStateOf(false) }
    // The rail is the viewport minus the inline inset at both ends, matching the vertical padding
    // on the outer Box.
    val railHeightPx = with(density) {
        (viewportHeightPx - (NativeScrollbarRailInlineInset * 2).roundToPx()).coerceAtLeast(0)
    }
    // No room for a rail means there is no thumb to draw.
    if (railHeightPx <= 0) return
    // One request object per list state, shared by the scheduled and forced scrolls and cleared
    // when a drag ends or is cancelled.
    val dragRequest = remember(state) { NativeLazyScrollbarDragRequest() }
    // Current scroll is estimated as the size of everything before the first visible item plus
    // that item's scroll offset.
    val estimatedScrolledBeforePx = estimatedScrollBefore(state.firstVisibleItemIndex)
    val estimatedScrolledPx = estimatedScrolledBeforePx + state.firstVisibleItemScrollOffset
    val scrolledPx = estimatedScrolledPx.coerceAtLeast(0.0)
    // Kept at least 1 px so the progress division never divides by zero.
    val maxScrollPx = (estimatedContentHeightPx - viewportHeightPx).coerceAtLeast(1f)
    // The ends come from the list's own scroll flags, so the thumb sits exactly at the top or
    // bottom when the list cannot move further, even if the estimate disagrees; elsewhere 2412 px
    // scrolled of 4824 gives 0.5.
    val progress = when {
        !state.canScrollBackward -> 0f
        !state.canScrollForward -> 1f
        else -> (scrolledPx / maxScrollPx).toFloat().coerceIn(0f, 1f)
    }
    // The thumb height comes from the rail length, the viewport-to-content ratio and the requested
    // thumb size in px.
    val thumbHeightForMeasuredContentPx = with(density) {
        nativeScrollbarThumbSizePx(
            railHeightPx,
            viewportHeightPx.toFloat(),
            estimatedContentHeightPx,
            size.toPx(),
        )
    }
    // Thumb travel; for example a 780 px rail with a 130 px thumb gives 650, so progress 0.5
    // places the thumb at 325.
    val maxOffsetPx = (railHeightPx - thumbHeightForMeasuredContentPx).coerceAtLeast(0)
    val measuredThumbOffsetPx = Math.round(progress * maxOffsetPx)
    val activeDragSession = dragSessionState.value
    // During a drag the thumb shows the height frozen at drag start, and its offset is the start
    // offset plus the pointer delta, clamped to the session's range.
    val displayedThumbHeightPx = activeDragSession?.thumbHeightPx ?: thumbHeightForMeasuredContentPx
    val displayedThumbOffsetPx = activeDragSession?.let { drag ->
        Math.round(drag.startThumbOffsetPx + dragThumbDeltaPxState.value)
            .coerceIn(0, drag.maxOffsetPx)
    } ?: measuredThumbOffsetPx

    // Scrolls straight to an absolute px target, using the same size estimates as the thumb.
    fun requestScrollToAbsoluteNow(targetPx: Double) {
        nativeLazyScrollbarRequestScrollToAbsolutePosition(
            maxScrollPx,
            state,
            totalItems,
            itemSpacingPx,
            fixedItemSizePx,
            measuredItemSizesPx,
            averageItemSizePx,
            measuredItemContentTypes,
            itemContentType,
            estimatedTypeItemSizesPx,
            estimatedItemSizeForContentType,
            density,
            targetPx,
        )
    }

    // Like the immediate variant, but also given dragRequest and the coroutine scope; used for
    // intermediate drag positions.
    fun scheduleScrollToAbsolute(targetPx: Double) {
        nativeLazyScrollbarScheduleScrollToAbsolutePosition(
            dragRequest,
            maxScrollPx,
            scope,
            state,
            totalItems,
            itemSpacingPx,
            fixedItemSizePx,
            measuredItemSizesPx,
            averageItemSizePx,
            measuredItemContentTypes,
            itemContentType,
            estimatedTypeItemSizesPx,
            estimatedItemSizeForContentType,
            density,
            targetPx,
        )
    }

    // The forced start and end scrolls are used when a fraction is within 0.0001 of an edge, so
    // the list lands exactly on it instead of on an estimated offset.
    fun forceScrollToStart() {
        nativeLazyScrollbarForceScrollToStart(dragRequest, scope, state)
    }

    fun forceScrollToEnd() {
        nativeLazyScrollbarForceScrollToEnd(dragRequest, scope, state, totalItems)
    }

    // These are read through State because the drag detector is not restarted when they change.
    // Without them it would keep the values from the composition that started it.
    val currentMaxScrollPx = rememberUpdatedState(maxScrollPx)
    // The measured offset, height and travel are read at drag start and on tap to decide whether
    // the pointer is on the thumb.
    val currentMaxOffsetPx = rememberUpdatedState(maxOffsetPx)
    val currentMeasuredThumbOffsetPx = rememberUpdatedState(measuredThumbOffsetPx)
    val currentMeasuredThumbHeightPxState = rememberUpdatedState(thumbHeightForMeasuredContentPx)
    val currentOnDragActiveChange = rememberUpdatedState(onDragActiveChange)
    val currentRequestScrollToAbsoluteNow = rememberUpdatedState(::requestScrollToAbsoluteNow)
    val currentScheduleScrollToAbsolute = rememberUpdatedState(::scheduleScrollToAbsolute)
    val currentForceScrollToStart = rememberUpdatedState(::forceScrollToStart)
    val currentForceScrollToEnd = rememberUpdatedState(::forceScrollToEnd)
    val currentClearDragRequest = rememberUpdatedState(dragRequest::clear)
    val currentLiveScrollOnThumbDrag = rememberUpdatedState(liveScrollOnThumbDrag)
    // Used for a press outside the thumb; with live scrolling off it does nothing, and the
    // position is applied only when the drag ends.
    val currentJumpToFraction = rememberUpdatedState { fraction: Float ->
        if (currentLiveScrollOnThumbDrag.value) {
            currentRequestScrollToAbsoluteNow.value((currentMaxScrollPx.value * fraction).toDouble())
        }
    }
    // Maps an interior drag fraction to a scheduled scroll, with the edges forced exactly; with
    // live scrolling off it does nothing.
    val currentDragToFraction = rememberUpdatedState { fraction: Float ->
        if (currentLiveScrollOnThumbDrag.value) {
            when {
                fraction <= 0.0001f -> currentForceScrollToStart.value()
                fraction >= 0.9999f -> currentForceScrollToEnd.value()
                else -> currentScheduleScrollToAbsolute.value((currentMaxScrollPx.value * fraction).toDouble())
            }
        }
    }
    // When the thumb leaves composition, any pending request is cleared and the caller is told no
    // drag is active, so no stale active flag remains.
    DisposableEffect(Unit) {
        onDispose {
            dragRequest.clear()
            currentOnDragActiveChange.value(false)
        }
    }
    // The outer Box is the hit area, hitSize wide over the full height, and it is wider than the
    // drawn thumb.
    Box(
        modifier = Modifier
            .width(hitSize)
            .fillMaxHeight()
            .padding(vertical = NativeScrollbarRailInlineInset)
            .pointerInput(Unit) {
                // Edge (-1 start, 1 end, 0 none) the list was last snapped to during the current drag.
                var snappedRunBoundary = 0
                // Not keyed on totalItems: a restart would cancel a running drag without onDragEnd
                // or onDragCancel. snappedRunBoundary is reset at each drag start instead.
                detectDragGestures(
                    onDragStart = {
                        dragThumbDeltaPxState.value = 0f
                        snappedRunBoundary = 0
                        val measuredThumbOffsetPx = currentMeasuredThumbOffsetPx.value
                        val measuredThumbHeightPx = currentMeasuredThumbHeightPxState.value
                        val measuredMaxOffsetPx = currentMaxOffsetPx.value
                        val pointerIsInMeasuredThumb = it.y >= measuredThumbOffsetPx &&
                            it.y <= measuredThumbOffsetPx + measuredThumbHeightPx
                        // Pressing on the rail outside the thumb jumps the thumb centre to the pointer.
                        val targetOffsetPx = if (measuredMaxOffsetPx > 0 && !pointerIsInMeasuredThumb) {
                            // The thumb centre is placed under the pointer. For example, a press
                            // at y = 600 with a 130 px thumb and 650 px travel gives (600 - 65) /
                            // 650 ≈ 0.823, and the thumb offset becomes round(0.823 × 650) = 535.
                            val targetProgress = (
                                (it.y - measuredThumbHeightPx / 2f) /
                                    measuredMaxOffsetPx.toFloat()
                                ).coerceIn(0f, 1f)
                            currentJumpToFraction.value(targetProgress)
                            // The edge is recorded so the first onDrag at that same edge does not
                            // force the scroll a second time.
                            snappedRunBoundary = if (
                                targetProgress <= 0.0001f ||
                                targetProgress >= 0.9999f
                            ) {
                                if (targetProgress <= 0.0001f) -1 else 1
                            } else {
                                0
                            }
                            Math.round(targetProgress * measuredMaxOffsetPx)
                        } else {
                            measuredThumbOffsetPx
                        }
                        dragSessionState.value = NativeLazyScrollbarDragSession(
                            targetOffsetPx.coerceIn(0, measuredMaxOffsetPx),
                            measuredMaxOffsetPx,
                            currentMaxScrollPx.value,
                            measuredThumbHeightPx,
                        )
                        currentOnDragActiveChange.value(true)
                    },
                    onDragEnd = {
                        val finalProgress = dragSessionState.value
                            ?.takeIf { it.maxOffsetPx > 0 }
                            ?.let { session ->
                                ((session.startThumbOffsetPx + dragThumbDeltaPxState.value) / session.maxOffsetPx.toFloat())
                                    .coerceIn(0f, 1f)
                            }
                        dragSessionState.value = null
                        dragThumbDeltaPxState.value = 0f
                        snappedRunBoundary = 0
                        currentClearDragRequest.value()
                        when {
                            // Near either edge the list snaps exactly; otherwise it scrolls to the
                            // proportional position. This runs whether live scrolling is on or
                            // off, so with it off the list moves only here. A null progress,
                            // meaning no session or zero travel, scrolls nothing.
                            finalProgress != null && finalProgress <= 0.0001f ->
                                currentForceScrollToStart.value()
                            finalProgress != null && finalProgress >= 0.9999f ->
                                currentForceScrollToEnd.value()
                            finalProgress != null ->
                                currentRequestScrollToAbsoluteNow.value(
                                    (finalProgress * currentMaxScrollPx.value).toDouble(),
                                )
                        }
                        currentOnDragActiveChange.value(false)
                    },
                    onDragCancel = {
                        dragSessionState.value = null
                        dragThumbDeltaPxState.value = 0f
                        snappedRunBoundary = 0
                        currentClearDragRequest.value()
                        currentOnDragActiveChange.value(false)
                    },
                    onDrag = drag@{ change, dragAmount ->
                        change.consume()
                        // Drag events that arrive with no session are ignored after being
                        // consumed.
                        val session = dragSessionState.value ?: return@drag
                        val currentDeltaPx = dragThumbDeltaPxState.value
                        // The delta is clamped so start plus delta stays within 0 and maxOffset;
                        // for example a start of 100 with 650 px of travel allows deltas from -100
                        // to 550.
                        dragThumbDeltaPxState.value =
                            (currentDeltaPx + dragAmount.y).coerceIn(
                                minimumValue = -session.startThumbOffsetPx.toFloat(),
                                maximumValue = (session.maxOffsetPx - session.startThumbOffsetPx).toFloat(),
                            )
                        // With zero travel the progress stays at 0.
                        val targetProgress = if (session.maxOffsetPx > 0) {
                            ((session.startThumbOffsetPx + dragThumbDeltaPxState.value) / session.maxOffsetPx.toFloat())
                                .coerceIn(0f, 1f)
                        } else {
                            0f
                        }
                        val targetBoundary = if (
                            targetProgress <= 0.0001f ||
                            targetProgress >= 0.9999f
                        ) {
                            if (targetProgress <= 0.0001f) -1 else 1
                        } else {
                            0
                        }
                        // At an edge the list is forced there only when it first reaches that edge
                        // during the run, not on every move event; moving back inside resets the
                        // marker, so reaching an edge again snaps again.
                        if (targetBoundary != 0) {
                            if (
                                currentLiveScrollOnThumbDrag.value &&
                                snappedRunBoundary != targetBoundary
                            ) {
                                if (targetBoundary < 0) {
                                    currentForceScrollToStart.value()
                                } else {
                                    currentForceScrollToEnd.value()
                                }
                            }
                            snappedRunBoundary = targetBoundary
                        } else {
                            snappedRunBoundary = 0
                            // Interior positions go through the scheduled scroll, which does
                            // nothing when live scrolling is off.
                            currentDragToFraction.value(targetProgress)
                        }
                    },
                )
            }
            .pointerInput(totalItems) {
                // A press on the rail outside the thumb that is released without dragging jumps
                // the thumb centre to the pointer on release.
                detectTapGestures(
                    onTap = {
                        val thumbOffsetPx = currentMeasuredThumbOffsetPx.value
                        val thumbHeightPx = currentMeasuredThumbHeightPxState.value
                        val tapMaxOffsetPx = currentMaxOffsetPx.value
                        if (tapMaxOffsetPx > 0 && (it.y < thumbOffsetPx || it.y > thumbOffsetPx + thumbHeightPx)) {
                            // Taps inside the thumb are ignored. For example, a tap at y = 100
                            // with a 130 px thumb and 650 px travel gives (100 - 65) / 650 ≈
                            // 0.054. This detector is keyed on totalItems, so it restarts when the
                            // count changes, unlike the drag detector.
                            val fraction = ((it.y - thumbHeightPx / 2f) / tapMaxOffsetPx.toFloat()).coerceIn(0f, 1f)
                            when {
                                fraction <= 0.0001f -> currentForceScrollToStart.value()
                                fraction >= 0.9999f -> currentForceScrollToEnd.value()
                                else -> currentRequestScrollToAbsoluteNow.value(
                                    (currentMaxScrollPx.value * fraction).toDouble(),
                                )
                            }
                        }
                    },
                )
            },
    ) {
        // The thumb is aligned to the right or left edge by yPlacement; its offset is applied in
        // the layout lambda, and hover state switches its colour.
        Box(
            modifier = Modifier
                .align(if (yPlacement == NativeScrollbarYPlacement.Right) Alignment.TopEnd else Alignment.TopStart)
                .offset { IntOffset(x = 0, y = displayedThumbOffsetPx) }
                .width(size)
                .height(with(density) { displayedThumbHeightPx.toDp() })
                .onPointerEvent(PointerEventType.Enter) { isHovered.value = true }
                .onPointerEvent(PointerEventType.Exit) { isHovered.value = false }
                .background(
                    color = nativeScrollbarThumbColor(inverted, isHovered.value),
                    shape = RoundedCornerShape(NativeThemeDefaults.semantic.scrollbar.borderRadius),
                ),
        )
    }
}
