/*
 * Turns pointer drags on the carousel into offset updates and, on release, a possible index
 * change. Four local handlers share the caller's state objects. startDrag zeroes the offset and
 * stamps the start time, moveDrag adds clamped deltas, and finishDrag picks a target from distance
 * and speed and then resets everything. cancelDrag resets without moving the index.
 * nativeCarouselAwaitDragGesture invokes them through its start, delta, end and cancel callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.LayoutDirection
import kotlin.time.TimeSource

internal suspend fun AwaitPointerEventScope.nativeCarouselDragGesture(
    direction: NativeCarouselDirection,
    layoutDirection: LayoutDirection,
    draggable: Boolean,
    touchable: Boolean,
    clockStart: TimeSource.Monotonic.ValueTimeMark,
    dragOffsetPx: MutableFloatState,
    dragging: MutableState<Boolean>,
    dragStartedAtMillis: MutableLongState,
    viewportMainPx: MutableIntState,
    canLoop: Boolean,
    effect: NativeCarouselEffect,
    mergedIndex: Int,
    displayTotal: Int,
    safeSlides: List<NativeCarouselSlide>,
    safeSlidesPerView: Float?,
    centeredSlides: Boolean,
    spacePx: Float,
    currentIndex: Int?,
    latestIndex: State<Int>,
    visualIndexTarget: MutableFloatState,
    visualIndexDirection: MutableFloatState,
    uncontrolledIndex: MutableIntState,
    latestOnUpdate: State<((Int, Int) -> Unit)>
) {
    // The start time is in milliseconds since clockStart, so finishDrag measures duration against
    // the same clock.
    fun startDrag() {
        dragOffsetPx.floatValue = 0f
        dragging.value = true
        dragStartedAtMillis.longValue = clockStart.elapsedNow().inWholeMilliseconds
    }

    fun moveDrag(delta: Float) {
        // The limit is one viewport length in either direction; a viewport of 0 still gives a 1 px
        // limit rather than an empty range.
        val maxOffset = viewportMainPx.intValue.toFloat().coerceAtLeast(1f)
        val nextOffset = (dragOffsetPx.floatValue + delta).coerceIn(-maxOffset, maxOffset)
        dragOffsetPx.floatValue = nextOffset
    }

    fun finishDrag() {
        // Clamping to at least 1 ms keeps the velocity division finite when start and end fall in
        // the same millisecond.
        val duration = (clockStart.elapsedNow().inWholeMilliseconds - dragStartedAtMillis.longValue).coerceAtLeast(1L)
        // Velocity is in pixels per millisecond and keeps the offset's sign; positive values lead
        // toward the previous slide.
        val velocity = dragOffsetPx.floatValue / duration
        // Only a non-looping Slide effect asks nativeCarouselDragDestination for a landing index;
        // otherwise mergedIndex is kept and the threshold branches below decide.
        val anchorIndex = if (canLoop.not() && effect == NativeCarouselEffect.Slide) {
            nativeCarouselDragDestination(
                mergedIndex = mergedIndex,
                offsetPx = dragOffsetPx.floatValue,
                viewportPx = viewportMainPx.intValue,
                displayTotal = displayTotal,
                slides = safeSlides,
                slidesPerView = safeSlidesPerView,
                centered = centeredSlides,
                direction = direction,
                spacingPx = spacePx
            )
        } else {
            mergedIndex
        }
        when {
            // A computed destination takes priority over the distance and speed checks.
            anchorIndex != mergedIndex -> nativeCarouselUpdateIndex(
                displayTotal = displayTotal,
                canLoop = canLoop,
                currentIndex = currentIndex,
                latestIndex = latestIndex,
                visualIndexTarget = visualIndexTarget,
                visualIndexDirection = visualIndexDirection,
                uncontrolledIndex = uncontrolledIndex,
                latestOnUpdate = latestOnUpdate,
                nextIndex = anchorIndex
            )
            // With a 400 px viewport, an offset of 250 px passes the half-viewport test, and 150
            // px over 300 ms gives 0.5 px/ms, above 0.4, so either drag goes back one slide.
            dragOffsetPx.floatValue > viewportMainPx.intValue * 0.5f || velocity > 0.4f ->
                nativeCarouselPrev(
                    canLoop = canLoop,
                    mergedIndex = mergedIndex,
                    displayTotal = displayTotal,
                    currentIndex = currentIndex,
                    latestIndex = latestIndex,
                    visualIndexTarget = visualIndexTarget,
                    visualIndexDirection = visualIndexDirection,
                    uncontrolledIndex = uncontrolledIndex,
                    latestOnUpdate = latestOnUpdate
                )
            // This mirrors the previous branch for negative offsets; when no branch matches, no
            // index update is made.
            dragOffsetPx.floatValue < -viewportMainPx.intValue * 0.5f || velocity < -0.4f ->
                nativeCarouselNext(
                    canLoop = canLoop,
                    mergedIndex = mergedIndex,
                    displayTotal = displayTotal,
                    currentIndex = currentIndex,
                    latestIndex = latestIndex,
                    visualIndexTarget = visualIndexTarget,
                    visualIndexDirection = visualIndexDirection,
                    uncontrolledIndex = uncontrolledIndex,
                    latestOnUpdate = latestOnUpdate
                )
        }
        // Drag state is cleared on every finish, whichever branch ran.
        dragging.value = false
        dragStartedAtMillis.longValue = 0L
        dragOffsetPx.floatValue = 0f
    }

    // Unlike finishDrag, a cancelled gesture never changes the index.
    fun cancelDrag() {
        dragging.value = false
        dragStartedAtMillis.longValue = 0L
        dragOffsetPx.floatValue = 0f
    }

    nativeCarouselAwaitDragGesture(
        direction = direction,
        layoutDirection = layoutDirection,
        draggable = draggable,
        touchable = touchable,
        onStart = { startDrag() },
        onDelta = { moveDrag(it) },
        onEnd = { finishDrag() },
        onCancel = { cancelDrag() }
    )
}
