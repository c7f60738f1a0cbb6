/*
 * Draws a scrollbar thumb for a ScrollState inside a full-width rail of fixed height. Small
 * private helpers read and write the hover, drag-session and drag-delta state objects. One helper
 * turns thumb movement in pixels into a scroll position.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlin.reflect.KFunction

/**
 * The Box is resolvedSize plus NativeScrollbarRailEdgeInset tall, and bottom padding takes the
 * inset back, so the thumb gets exactly resolvedSize of height. Reading containerWidthState.value
 * here makes the content recompose when that width changes.
 */
@Composable
internal fun AnimatedVisibilityScope.NativeScrollStateHorizontalScrollbarContent(
    resolvedSize: Dp,
    state: ScrollState,
    inverted: Boolean,
    containerWidthState: MutableState<Int>,
) {
    Box(
        modifier =
            Modifier
                .height(resolvedSize + NativeScrollbarRailEdgeInset)
                .fillMaxWidth()
                .padding(bottom = NativeScrollbarRailEdgeInset),
        contentAlignment = Alignment.TopStart,
    ) {
        NativeHorizontalScrollbarThumb(
            state = state,
            containerWidth = containerWidthState.value,
            size = resolvedSize,
            inverted = inverted,
        )
    }
}

private inline fun readHovered(hoveredState: MutableState<Boolean>): Boolean = hoveredState.value

private inline fun writeHovered(
    hoveredState: MutableState<Boolean>,
    hovered: Boolean,
) {
    hoveredState.value = hovered
}

/**
 * maxOffset is the thumb's pixel travel, and a value of zero or less returns early, which avoids
 * dividing by zero. For example, with maxOffset 200, maxValue 1000 and delta 10, scrollDelta is
 * 50, so a value of 980 becomes 1030 and is then clamped to 1000.
 */
private fun nativeVerticalScrollbarThumbScrollByThumb(
    maxOffset: Int,
    state: ScrollState,
    scope: CoroutineScope,
    delta: Float,
) {
    if (maxOffset <= 0) return
    // Map the thumb's pixel movement onto the scrollable range.
    val scrollDelta = delta / maxOffset * state.maxValue
    // scrollTo is a suspend call, so it is launched in scope, and the result is clamped to
    // 0..maxValue.
    scope.launch {
        state.scrollTo((state.value + scrollDelta).roundToInt().coerceIn(0, state.maxValue))
    }
}

private inline fun readCurrentScrollByThumb(currentScrollByThumbState: State<KFunction<Unit>>): KFunction<Unit> =
    currentScrollByThumbState.value

/**
 * The thumb moves only along y, and x stays 0.
 */
private fun Density.nativeVerticalScrollbarThumbOffset(offsetPx: Int): IntOffset = IntOffset(0, offsetPx)

/**
 * Entering sets hovered to true without looking at the event.
 */
private fun AwaitPointerEventScope.nativeVerticalScrollbarThumbEnter(
    hoveredState: MutableState<Boolean>,
    it: PointerEvent,
) {
    writeHovered(hoveredState, true)
}

/**
 * Exiting sets hovered back to false.
 */
private fun AwaitPointerEventScope.nativeVerticalScrollbarThumbExit(
    hoveredState: MutableState<Boolean>,
    it: PointerEvent,
) {
    writeHovered(hoveredState, false)
}

private fun readDragSession(
    dragSessionState: MutableState<NativeLazyScrollbarDragSession?>,
): NativeLazyScrollbarDragSession? = dragSessionState.value

/**
 * This stores the given drag session, which may be null, in the shared state.
 */
private fun writeDragSession(
    dragSessionState: MutableState<NativeLazyScrollbarDragSession?>,
    session: NativeLazyScrollbarDragSession?,
) {
    dragSessionState.value = session
}

/**
 * The drag delta is held as a float state, so fractional pixel movement is kept between reads.
 */
private fun readDragThumbDeltaPx(dragThumbDeltaPxState: MutableFloatState): Float = dragThumbDeltaPxState.floatValue

private fun writeDragThumbDeltaPx(
    dragThumbDeltaPxState: MutableFloatState,
    value: Float,
) {
    dragThumbDeltaPxState.floatValue = value
}
