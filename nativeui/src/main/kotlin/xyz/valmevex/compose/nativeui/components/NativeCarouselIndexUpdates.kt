/*
 * Turns mouse-wheel input and direct slide selection into carousel index changes, and wraps reads
 * and writes of the carousel's Compose state holders. handleWheelScroll adds each scroll delta to
 * a shared accumulator; once the total reaches one unit and a cooldown has passed, it calls next
 * or prev. Those two stop at the ends when looping is off and then hand off to updateIndex, as
 * selectSlide does. updateIndex bounds the target, skips unchanged indexes, moves the visual
 * target, stores the index only when uncontrolled and reports the new and previous index to the
 * callback. The state holders come from the caller and persist between events.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlin.math.abs
import kotlin.math.max
import kotlin.time.TimeSource

// Carousel helpers: pointer-wheel handling, state accessors and index update and navigation.
// These members are declared in other files:
//   fun nativeCarouselBoundedIndex(target: Int, total: Int, loopNavigation: Boolean): Int
//   internal fun nativeCarouselDirectionalLoopIndex(index: Int, visualIndex: Float, itemCount: Int, directionSign: Int): Float
private fun clearHoverOnPointer(
    hovered: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    // Any pointer event routed here clears hover; scope and event are not read.
    hovered.value = false
}

private fun handleWheelScroll(
    direction: NativeCarouselDirection,
    clockStart: TimeSource.Monotonic.ValueTimeMark,
    transitionDurationMillis: Int,
    wheelDeltaAccumulator: MutableFloatState,
    lastWheelSwitchAtMillis: MutableLongState,
    canLoop: Boolean,
    mergedIndex: Int,
    displayTotal: Int,
    currentIndex: Int?,
    latestIndex: androidx.compose.runtime.State<Int>,
    visualIndexTarget: MutableFloatState,
    visualIndexDirection: MutableFloatState,
    uncontrolledIndex: MutableIntState,
    latestOnUpdate: androidx.compose.runtime.State<((Int, Int) -> Unit)?>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    // With no changes the event is left unconsumed and the accumulator is untouched.
    val change = event.changes.firstOrNull() ?: return
    val delta = change.scrollDelta
    // Vertical carousels read only y; otherwise the larger axis wins and ties go to y, so (3, -2)
    // gives 3 and (2, 2) gives 2 from y.
    val primaryDelta =
        if (direction == NativeCarouselDirection.Vertical) {
            delta.y
        } else if (abs(delta.x) > abs(delta.y)) {
            delta.x
        } else {
            delta.y
        }
    // Every change is marked consumed, so other pointer handlers that check consumption can skip
    // this wheel event.
    event.changes.forEach { it.consume() }
    wheelDeltaAccumulator.floatValue += primaryDelta
    val nowMs = clockStart.elapsedNow().inWholeMilliseconds
    // The cooldown never drops below 120 ms: a 300 ms transition gives 300, and 50 or a negative
    // value gives 120.
    val cooldownMs = max(120L, transitionDurationMillis.coerceAtLeast(0).toLong())
    // Small deltas build up across events until their magnitude reaches 1; during the cooldown
    // they keep adding, so the net sign decides the direction once a switch is allowed.
    if (
        abs(wheelDeltaAccumulator.floatValue) >= 1f &&
            nowMs - lastWheelSwitchAtMillis.longValue >= cooldownMs
    ) {
        // A positive net delta steps forward; a zero total cannot get here because its magnitude
        // is below 1.
        if (wheelDeltaAccumulator.floatValue > 0f) {
            next(
                canLoop,
                mergedIndex,
                displayTotal,
                currentIndex,
                latestIndex,
                visualIndexTarget,
                visualIndexDirection,
                uncontrolledIndex,
                latestOnUpdate,
            )
        } else {
            prev(
                canLoop,
                mergedIndex,
                displayTotal,
                currentIndex,
                latestIndex,
                visualIndexTarget,
                visualIndexDirection,
                uncontrolledIndex,
                latestOnUpdate,
            )
        }
        // The reset and timestamp happen even when next or prev stopped at an edge, so an edge hit
        // still starts a cooldown.
        wheelDeltaAccumulator.floatValue = 0f
        lastWheelSwitchAtMillis.longValue = nowMs
    }
}

/**
 * Jumps straight to slideIndex; loopNavigation keeps its false default, so the bounding call is
 * told not to wrap.
 */
private fun selectSlide(
    displayTotal: Int,
    canLoop: Boolean,
    currentIndex: Int?,
    latestIndex: androidx.compose.runtime.State<Int>,
    visualIndexTarget: MutableFloatState,
    visualIndexDirection: MutableFloatState,
    uncontrolledIndex: MutableIntState,
    latestOnUpdate: androidx.compose.runtime.State<((Int, Int) -> Unit)?>,
    slideIndex: Int,
) {
    updateIndex(
        displayTotal,
        canLoop,
        currentIndex,
        latestIndex,
        visualIndexTarget,
        visualIndexDirection,
        uncontrolledIndex,
        latestOnUpdate,
        slideIndex,
    )
}

private fun onViewportMainPxChanged(viewportMainPx: MutableIntState, sizePx: Int) {
    writeViewportMainPx(viewportMainPx, sizePx)
}

/**
 * These helpers only get or set the holder's value; reading inside an observing snapshot registers
 * a dependency, and writes notify those readers.
 */
internal fun readDragOffsetPx(dragOffsetPx: MutableFloatState): Float = dragOffsetPx.floatValue

internal fun writeDragOffsetPx(dragOffsetPx: MutableFloatState, value: Float) {
    dragOffsetPx.floatValue = value
}

private fun readDragging(dragging: MutableState<Boolean>): Boolean = dragging.value

internal fun writeDragging(dragging: MutableState<Boolean>, value: Boolean) {
    dragging.value = value
}

internal fun readDragStartedAtMillis(dragStartedAtMillis: MutableLongState): Long = dragStartedAtMillis.longValue

internal fun writeDragStartedAtMillis(dragStartedAtMillis: MutableLongState, value: Long) {
    dragStartedAtMillis.longValue = value
}

internal fun readViewportMainPx(viewportMainPx: MutableIntState): Int = viewportMainPx.intValue

private fun writeViewportMainPx(viewportMainPx: MutableIntState, value: Int) {
    viewportMainPx.intValue = value
}

private fun readWheelDelta(wheelDeltaAccumulator: MutableFloatState): Float =
    wheelDeltaAccumulator.floatValue

private fun writeWheelDelta(wheelDeltaAccumulator: MutableFloatState, value: Float) {
    wheelDeltaAccumulator.floatValue = value
}

private fun readLastWheelSwitchAtMillis(lastWheelSwitchAtMillis: MutableLongState): Long =
    lastWheelSwitchAtMillis.longValue

private fun writeLastWheelSwitchAtMillis(lastWheelSwitchAtMillis: MutableLongState, value: Long) {
    lastWheelSwitchAtMillis.longValue = value
}

private fun readUncontrolledIndex(uncontrolledIndex: MutableIntState): Int = uncontrolledIndex.intValue

private fun writeUncontrolledIndex(uncontrolledIndex: MutableIntState, value: Int) {
    uncontrolledIndex.intValue = value
}

private fun readLatestOnUpdate(
    latestOnUpdate: androidx.compose.runtime.State<((Int, Int) -> Unit)?>
): ((Int, Int) -> Unit)? = latestOnUpdate.value

private fun readLatestIndex(latestIndex: androidx.compose.runtime.State<Int>): Int = latestIndex.value

private fun readVisualIndexTarget(visualIndexTarget: MutableFloatState): Float =
    visualIndexTarget.floatValue

private fun writeVisualIndexTarget(visualIndexTarget: MutableFloatState, value: Float) {
    visualIndexTarget.floatValue = value
}

private fun readVisualIndexDirection(visualIndexDirection: MutableFloatState): Float =
    visualIndexDirection.floatValue

private fun writeVisualIndexDirection(visualIndexDirection: MutableFloatState, value: Float) {
    visualIndexDirection.floatValue = value
}

/**
 * Shared path for every index change here; the caller must pass the same holders on each call,
 * since the previous index and visual target are read from them.
 */
internal fun updateIndex(
    displayTotal: Int,
    canLoop: Boolean,
    currentIndex: Int?,
    latestIndex: androidx.compose.runtime.State<Int>,
    visualIndexTarget: MutableFloatState,
    visualIndexDirection: MutableFloatState,
    uncontrolledIndex: MutableIntState,
    latestOnUpdate: androidx.compose.runtime.State<((Int, Int) -> Unit)?>,
    target: Int,
    loopNavigation: Boolean = false,
) {
    // An empty carousel changes nothing and fires no callback.
    if (displayTotal <= 0) return
    val finalIndex =
        nativeCarouselBoundedIndex(target, displayTotal, loopNavigation && canLoop)
    val prev = readLatestIndex(latestIndex)
    // An unchanged index leaves the visual target, direction and callback untouched.
    if (finalIndex == prev) return
    val nextTarget =
        if (canLoop) {
            // directionSign uses the raw target, not finalIndex, so from prev 4 a target of 5
            // still gives +1 even if bounding maps it to a lower index.
            nativeCarouselDirectionalLoopIndex(
                index = finalIndex,
                visualIndex = readVisualIndexTarget(visualIndexTarget),
                itemCount = displayTotal,
                directionSign = target - prev,
            )
        } else {
            finalIndex.toFloat()
        }
    // The direction must be written before the target is overwritten, since it is new minus old:
    // an old target of 2.0 and a new one of 3.0 give 1.0.
    writeVisualIndexDirection(visualIndexDirection, nextTarget - readVisualIndexTarget(visualIndexTarget))
    writeVisualIndexTarget(visualIndexTarget, nextTarget)
    // With a non-null currentIndex the index is controlled, so only the callback carries the
    // change.
    if (currentIndex == null) {
        writeUncontrolledIndex(uncontrolledIndex, finalIndex)
    }
    // The callback receives the new index first, then the previous one.
    readLatestOnUpdate(latestOnUpdate)?.invoke(finalIndex, prev)
}

/**
 * Steps back one slide, with wrapping allowed through loopNavigation.
 */
internal fun prev(
    canLoop: Boolean,
    mergedIndex: Int,
    displayTotal: Int,
    currentIndex: Int?,
    latestIndex: androidx.compose.runtime.State<Int>,
    visualIndexTarget: MutableFloatState,
    visualIndexDirection: MutableFloatState,
    uncontrolledIndex: MutableIntState,
    latestOnUpdate: androidx.compose.runtime.State<((Int, Int) -> Unit)?>,
) {
    // Without looping, index 0 or below is the first slide, so nothing happens.
    if (!canLoop && mergedIndex <= 0) return
    updateIndex(
        displayTotal,
        canLoop,
        currentIndex,
        latestIndex,
        visualIndexTarget,
        visualIndexDirection,
        uncontrolledIndex,
        latestOnUpdate,
        mergedIndex - 1,
        loopNavigation = true,
    )
}

internal fun next(
    canLoop: Boolean,
    mergedIndex: Int,
    displayTotal: Int,
    currentIndex: Int?,
    latestIndex: androidx.compose.runtime.State<Int>,
    visualIndexTarget: MutableFloatState,
    visualIndexDirection: MutableFloatState,
    uncontrolledIndex: MutableIntState,
    latestOnUpdate: androidx.compose.runtime.State<((Int, Int) -> Unit)?>,
) {
    // Without looping, the last index blocks the step; with displayTotal 0 the limit is -1, so any
    // index returns here.
    if (!canLoop && mergedIndex >= displayTotal - 1) return
    updateIndex(
        displayTotal,
        canLoop,
        currentIndex,
        latestIndex,
        visualIndexTarget,
        visualIndexDirection,
        uncontrolledIndex,
        latestOnUpdate,
        mergedIndex + 1,
        loopNavigation = true,
    )
}

/**
 * Returns whatever the holder has, including null when no carousel state is held.
 */
private fun readLatestState(latestState: androidx.compose.runtime.State<NativeCarouselState?>): NativeCarouselState? =
    latestState.value

private fun readHovered(hovered: MutableState<Boolean>): Boolean = hovered.value
