/*
 * Gathers small helpers for the scrollbar thumbs. Accessors read the current value out of Compose
 * State holders, composable wrappers forward their arguments unchanged to the lazy vertical and
 * horizontal thumb composables, and hover helpers write a MutableState flag. Two scroll actions
 * launch on a caller-supplied CoroutineScope, so they return at once and the scroll runs later on
 * that scope.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlin.reflect.KFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Drag, scroll and hover helpers for the lazy vertical and horizontal scrollbar thumbs.

// Large scroll offset into the last item; the list clamps it to its end.
private const val LazyScrollbarEndScrollOffset = Int.MAX_VALUE / 4

private fun lazyThumbForceScrollToEnd(
    dragRequest: NativeLazyScrollbarDragRequest,
    scope: CoroutineScope,
    state: LazyListState,
    totalItemsCount: Int,
) {
    // The request is cleared synchronously, before the launched scroll gets to run.
    dragRequest.clear()
    scope.launch {
        // The last index is the item count minus one, for example 9 for 10 items; an empty list
        // gives -1, which is raised to 0.
        val index = (totalItemsCount - 1).coerceAtLeast(0)
        state.scrollToItem(index, LazyScrollbarEndScrollOffset)
    }
}

/**
 * Each State accessor below reads value at the moment it is called, so code that outlives a
 * recomposition still sees the latest callback or measurement rather than one captured earlier.
 */
private fun lazyThumbMaxScrollPx(currentMaxScrollPx: State<Float>): Float = currentMaxScrollPx.value

private fun lazyThumbMaxOffset(currentMaxOffset: State<Int>): Int = currentMaxOffset.value

private fun lazyThumbOffsetPx(currentThumbOffsetPx: State<Int>): Int = currentThumbOffsetPx.value

private fun lazyThumbHeightPx(currentThumbHeightPx: State<Int>): Int = currentThumbHeightPx.value

internal fun lazyThumbOnDragActiveChange(
    currentOnDragActiveChange: State<(Boolean) -> Unit>,
): (Boolean) -> Unit = currentOnDragActiveChange.value

private fun lazyThumbRequestScrollToAbsoluteNow(
    currentRequestScrollToAbsoluteNow: State<KFunction<Unit>>,
): KFunction<Unit> = currentRequestScrollToAbsoluteNow.value

private fun lazyThumbScheduleScrollToAbsolute(
    currentScheduleScrollToAbsolute: State<KFunction<Unit>>,
): KFunction<Unit> = currentScheduleScrollToAbsolute.value

private fun lazyThumbForceScrollToStart(
    currentForceScrollToStart: State<KFunction<Unit>>,
): KFunction<Unit> = currentForceScrollToStart.value

private fun lazyThumbForceScrollToEnd(
    currentForceScrollToEnd: State<KFunction<Unit>>,
): KFunction<Unit> = currentForceScrollToEnd.value

private fun lazyThumbClearDragRequest(
    currentClearDragRequest: State<KFunction<Unit>>,
): KFunction<Unit> = currentClearDragRequest.value

private fun lazyThumbLiveScrollOnThumbDrag(
    currentLiveScrollOnThumbDrag: State<Boolean>,
): Boolean = currentLiveScrollOnThumbDrag.value

private fun lazyThumbJumpToFraction(
    currentJumpToFraction: State<(Float) -> Unit>,
): (Float) -> Unit = currentJumpToFraction.value

private fun lazyThumbDragToFraction(
    currentDragToFraction: State<(Float) -> Unit>,
): (Float) -> Unit = currentDragToFraction.value

/**
 * All eleven arguments are passed by position, so they must stay in the thumb's parameter order;
 * neighbouring parameters of the same type, such as the Dp sizes, would be swapped without a
 * compile error.
 */
@Composable
private fun lazyVerticalThumbRestart(
    state: LazyListState,
    size: Dp,
    hitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    itemSize: Dp,
    estimatedItemSize: Dp,
    estimatedItemSizeForContentType: (Any?) -> Float,
    itemContentType: (Int) -> Any?,
    liveScrollOnThumbDrag: Boolean,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) = NativeLazyVerticalScrollbarThumb(
    state,
    size,
    hitSize,
    yPlacement,
    itemSize,
    estimatedItemSize,
    estimatedItemSizeForContentType,
    itemContentType,
    liveScrollOnThumbDrag,
    inverted,
    onDragActiveChange,
)

/**
 * Horizontal thumbs move only along x, so the y component is fixed at 0.
 */
private fun Density.horizontalThumbOffset(offsetPx: Int): IntOffset {
    return IntOffset(offsetPx, 0)
}

/**
 * Writing the MutableState recomposes whatever reads the hovered flag; the off variant below does
 * the same with false.
 */
private fun AwaitPointerEventScope.horizontalThumbHoverOn(
    hovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    setHorizontalThumbHovered(hovered, true)
}

private fun AwaitPointerEventScope.horizontalThumbHoverOff(
    hovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    setHorizontalThumbHovered(hovered, false)
}

/**
 * Forwards the horizontal thumb arguments by position in the same order.
 */
@Composable
private fun horizontalThumbRestart(
    state: ScrollState,
    containerWidth: Int,
    size: Dp,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) = NativeHorizontalScrollbarThumb(state, containerWidth, size, inverted, onDragActiveChange)

private fun isHorizontalThumbHovered(hovered: MutableState<Boolean>): Boolean = hovered.value

private fun setHorizontalThumbHovered(
    hovered: MutableState<Boolean>,
    value: Boolean,
) {
    hovered.value = value
}

@Composable
private fun horizontalThumbRestart2(
    state: ScrollState,
    containerWidth: Int,
    size: Dp,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) = NativeHorizontalScrollbarThumb(state, containerWidth, size, inverted, onDragActiveChange)

private fun horizontalThumbScrollByThumb(
    maxOffset: Int,
    state: ScrollState,
    scope: CoroutineScope,
    delta: Float,
) {
    // A track with no travel would divide by zero below, so the drag is dropped.
    if (maxOffset <= 0) return
    // Converts thumb pixels to content pixels by the ratio of scroll range to thumb travel; with
    // maxOffset 200, maxValue 1000 and delta 20 this gives 100.
    val scrollDelta = delta / maxOffset * state.maxValue
    scope.launch {
        // state.value is read when the coroutine runs, not when the drag arrives. The sum is
        // rounded and clamped, so at value 950 a step of 100 lands on 1000 rather than 1050.
        val target = (state.value + scrollDelta).roundToInt().coerceIn(0, state.maxValue)
        state.scrollTo(target)
    }
}

private fun horizontalThumbOnDragActiveChange(
    currentOnDragActiveChange: State<(Boolean) -> Unit>,
): (Boolean) -> Unit = currentOnDragActiveChange.value

@Composable
private fun horizontalThumbRestart3(
    state: ScrollState,
    containerWidth: Int,
    size: Dp,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) = NativeHorizontalScrollbarThumb(state, containerWidth, size, inverted, onDragActiveChange)
