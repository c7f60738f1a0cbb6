/*
 * Helpers for native scrollbar thumbs: one set drives a plain vertical scrollbar bound to a
 * ScrollState, and another serves a lazy-list scrollbar. Thumb offsets move only along y. Pointer
 * enter and exit handlers set a hovered flag held in a MutableState. Dragging turns a thumb
 * distance or a track fraction into a scroll position. Callbacks and settings are read from State
 * holders when each call runs, not captured once.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlin.reflect.KFunction0
import kotlin.reflect.KFunction1
import kotlinx.coroutines.launch

private fun Density.verticalThumbOffset(
    offsetPx: Int,
): IntOffset {
    return IntOffset(x = 0, y = offsetPx)
}

private fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.onVerticalThumbPointerEnter(
    hovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    hovered.verticalHovered = true
}

private fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.onVerticalThumbPointerExit(
    hovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    hovered.verticalHovered = false
}

private var MutableState<Boolean>.verticalHovered: Boolean
    get() = value
    set(value) {
        this.value = value
    }

/**
 * Scales the thumb's pixel delta by content travel over track travel, so maxOffset 200, maxValue
 * 1000 and delta 10 give a 50px scroll. A maxOffset of zero or less returns early, which keeps the
 * division from running.
 */
private fun scrollByThumb(
    maxOffset: Int,
    state: ScrollState,
    scope: kotlinx.coroutines.CoroutineScope,
    delta: Float,
) {
    if (maxOffset <= 0) return
    val scrollDelta = delta / maxOffset.toFloat() * state.maxValue
    scope.launch {
        // state.value is read when the coroutine runs, and the target is clamped to 0..maxValue so
        // overshooting drags stop at the ends.
        val target = (state.value + scrollDelta).roundToInt().coerceIn(0, state.maxValue)
        state.scrollTo(target)
    }
}

private fun readCurrentScrollByThumb(currentScrollByThumb: State<KFunction1<Float, Unit>>): KFunction1<Float, Unit> {
    return currentScrollByThumb.value
}

private fun readCurrentOnDragActiveChange(
    currentOnDragActiveChange: State<(Boolean) -> Unit>,
): (Boolean) -> Unit {
    return currentOnDragActiveChange.value
}

private fun updateInferredFallbackItemSize(
    fixedItemSizePx: Double?,
    sampledFallbackItemSizePx: Double?,
    fallbackCandidatePx: Double?,
    inferredFallbackItemSizePx: MutableState<Double?>,
) {
    // Seeds the inferred size only when there is no fixed size, no sampled size and no earlier
    // inference. A null candidate leaves the value null, so a later call can still set it.
    if (fixedItemSizePx == null && sampledFallbackItemSizePx == null && inferredFallbackItemSizePx.value == null) {
        inferredFallbackItemSizePx.value = fallbackCandidatePx
    }
}

private fun liveScrollToFraction(
    liveScrollOnThumbDrag: State<Boolean>,
    requestScrollToAbsoluteNow: State<KFunction1<Double, Unit>>,
    currentMaxScrollPx: State<Float>,
    fraction: Float,
) {
    if (!liveScrollOnThumbDrag.value) return
    // The fraction is clamped so the target stays within the scroll range; 0.25 of a 4000px
    // maximum requests 1000px.
    val targetPx = fraction.coerceIn(0f, 1f) * currentMaxScrollPx.value
    requestScrollToAbsoluteNow.value(targetPx.toDouble())
}

private fun liveDragToFraction(
    liveScrollOnThumbDrag: State<Boolean>,
    forceScrollToStart: State<KFunction0<Unit>>,
    forceScrollToEnd: State<KFunction0<Unit>>,
    scheduleScrollToAbsolute: State<KFunction1<Double, Unit>>,
    currentMaxScrollPx: State<Float>,
    fraction: Float,
) {
    val clamped = fraction.coerceIn(0f, 1f)
    if (!liveScrollOnThumbDrag.value) return
    when {
        // Drags at the very ends of the track force the list to its start or end.
        clamped <= 0.0001f -> forceScrollToStart.value.invoke()
        clamped >= 0.9999f -> forceScrollToEnd.value.invoke()
        else -> scheduleScrollToAbsolute.value((clamped * currentMaxScrollPx.value).toDouble())
    }
}

private fun DisposableEffectScope.lazyThumbDragEffect(
    dragRequest: NativeLazyScrollbarDragRequest?,
    currentOnDragActiveChange: State<(Boolean) -> Unit>,
): DisposableEffectResult {
    // Reports the drag as inactive when the effect is disposed, so a thumb leaving composition
    // mid-drag does not leave the drag flag set.
    return onDispose {
        currentOnDragActiveChange.value(false)
    }
}

private fun Density.lazyThumbOffset(
    displayedOffsetPx: Int,
): IntOffset {
    return IntOffset(x = 0, y = displayedOffsetPx)
}

private fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.onLazyThumbPointerEnter(
    hovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    // Uses the same hovered-state wrapper as the vertical thumb, so both thumb kinds set the flag
    // the same way.
    hovered.verticalHovered = true
}

private fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.onLazyThumbPointerExit(
    hovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    hovered.verticalHovered = false
}

private var MutableState<NativeLazyScrollbarDragSession?>.lazyDragSession: NativeLazyScrollbarDragSession?
    get() = value
    set(value) {
        this.value = value
    }

/**
 * Exposes the float state as a read-write pixel delta property for the lazy thumb drag.
 */
private var MutableFloatState.lazyDragThumbDeltaPx: Float
    get() = floatValue
    set(value) {
        floatValue = value
    }
