/*
 * Draws a vertical scrollbar thumb for a ScrollState and turns drags on it into scrolling. The
 * rail is the container height minus an inset at each end. The thumb's height comes from the
 * viewport-to-content ratio, and its offset is proportional to the scroll position. Drag deltas go
 * through remembered lambdas to scrollByThumb, along with the current free travel. A hover flag,
 * set on pointer enter and exit, picks the thumb colour.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Vertical scrollbar thumb: sizes and places the thumb on its rail and turns pointer and
 * drag input into hover state and scrolling.
 */
@Composable
private fun NativeVerticalScrollbarThumb(
    state: ScrollState,
    containerHeight: Int,
    size: Dp,
    hitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) {
    // Nothing is drawn when there is no room or nothing to scroll. This also keeps maxValue above
    // zero for the division below.
    if (containerHeight <= 0 || state.maxValue <= 0) return

    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    val thumbHovered = remember { mutableStateOf(false) }
    val railInlineInset = NativeScrollbarRailInlineInset
    // For example, a 400 px container with an inset that rounds to 4 px gives a 392 px rail. A
    // non-positive result skips drawing.
    val railHeight = (containerHeight - with(density) { (railInlineInset * 2).roundToPx() }).coerceAtLeast(0)
    if (railHeight <= 0) return

    // The total content height is the viewport plus the maximum scroll, so a 400 px container with
    // maxValue 600 gives 1000.
    val contentHeight = containerHeight.toFloat() + state.maxValue.toFloat()
    val thumbHeightPx = nativeScrollbarThumbSizePx(
        railHeight,
        containerHeight.toFloat(),
        contentHeight,
        with(density) { size.toPx() },
    )
    // This is the distance the thumb can travel along the rail, floored at zero when the thumb
    // fills the rail.
    val maxOffset = (railHeight - thumbHeightPx).coerceAtLeast(0)
    // For example, value 300 of maxValue 600 with maxOffset 200 places the thumb at 100 px.
    val thumbOffsetPx = ((state.value.toFloat() / state.maxValue.toFloat()) * maxOffset).roundToInt()
    // The lambda is rebuilt when maxOffset changes, so pixel drags are mapped to scrolling with
    // the current rail geometry.
    val currentScrollByThumb = remember(maxOffset, state, coroutineScope) {
        { deltaY: Float -> scrollByThumb(maxOffset, state, coroutineScope, deltaY) }
    }
    // pointerInput restarts only when maxValue changes. Reading these holders lets its
    // long-running gesture coroutine call the newest lambdas.
    val latestScrollByThumb = rememberUpdatedState(currentScrollByThumb)
    val latestOnDragActiveChange = rememberUpdatedState(onDragActiveChange)

    // The vertical padding equals the rail inset, so an offset of zero lines up with the top of
    // the rail.
    Box(
        modifier = Modifier
            .width(hitSize)
            .fillMaxHeight()
            .padding(vertical = railInlineInset),
    ) {
        Box(
            modifier = Modifier
                .align(
                    if (yPlacement == NativeScrollbarYPlacement.Right) Alignment.TopEnd else Alignment.TopStart,
                )
                .offset { IntOffset(x = 0, y = thumbOffsetPx) }
                .width(size)
                .height(with(density) { thumbHeightPx.toDp() })
                .nativeOnPointerEvent(PointerEventType.Enter) { _, _ ->
                    thumbHovered.value = true
                }
                .nativeOnPointerEvent(PointerEventType.Exit) { _, _ ->
                    thumbHovered.value = false
                }
                .pointerInput(state.maxValue) {
                    // Cancel reports false as well as end does, so the caller never stays in the
                    // drag-active state.
                    detectDragGestures(
                        onDragStart = { latestOnDragActiveChange.value(true) },
                        onDragEnd = { latestOnDragActiveChange.value(false) },
                        onDragCancel = { latestOnDragActiveChange.value(false) },
                    ) { change, dragAmount ->
                        change.consume()
                        // The change is consumed first so that other handlers do not also act on
                        // the same drag.
                        latestScrollByThumb.value(dragAmount.y)
                    }
                }
                .background(
                    color = nativeScrollbarThumbColor(inverted, thumbHovered.value),
                    shape = RoundedCornerShape(NativeThemeDefaults.semantic.scrollbar.borderRadius),
                ),
        )
    }
}
