/*
 * Draws a horizontal scrollbar thumb for a ScrollState inside a rail inset from both container
 * edges, and turns drags on the thumb into scrolls of the content. The thumb width comes from
 * nativeScrollbarThumbSizePx, given the rail, viewport and content widths. Its position maps
 * state.value/maxValue linearly onto the rail space the thumb leaves free. Drags map pixels back
 * through the same ratio and launch scrollBy on a remembered coroutine scope, while hover state
 * only changes the colour.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Horizontal scrollbar thumb: sized from the visible/content ratio, placed at the scroll offset,
 * highlighted on hover and draggable to scroll.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeHorizontalScrollbarThumb(
    state: ScrollState,
    containerWidth: Int,
    size: Dp,
    inverted: Boolean,
) {
    // Nothing is drawn before the container is measured or when the content fits (maxValue 0),
    // which also keeps the division by maxValue below valid.
    if (containerWidth <= 0 || state.maxValue <= 0) return

    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    var hovered by remember { mutableStateOf(false) }

    val railWidthPx = (containerWidth - with(density) { (NativeScrollbarRailInlineInset * 2).roundToPx() })
        .coerceAtLeast(0)

    if (railWidthPx <= 0) return

    // Content width is the viewport plus the maximum scroll, e.g. container 400 and maxValue 600
    // give 1000.
    val contentWidthPx = containerWidth.toFloat() + state.maxValue
    val thumbWidthPx = nativeScrollbarThumbSizePx(
        railWidthPx,
        containerWidth.toFloat(),
        contentWidthPx,
        with(density) { size.toPx() },
    )
    val maxOffset = (railWidthPx - thumbWidthPx).coerceAtLeast(0)
    // For example, value 300 of maxValue 600 with maxOffset 284 gives an offset of 142.
    val offsetPx = ((state.value.toFloat() / state.maxValue) * maxOffset).roundToInt()

    // Converts a thumb drag distance into a scroll of the content.
    fun scrollByThumb(deltaPx: Float) {
        // A thumb that fills the rail has no travel, so this stops a division by zero.
        if (maxOffset <= 0) return
        // This reverses the offset mapping, e.g. a 10 px drag with maxOffset 284 and maxValue 600
        // scrolls about 21 px.
        val scrollDelta = deltaPx / maxOffset * state.maxValue
        scope.launch { state.scrollBy(scrollDelta) }
    }

    Box(
        modifier = Modifier
            .height(size)
            .fillMaxWidth()
            .padding(horizontal = NativeScrollbarRailInlineInset),
    ) {
        // The offset is measured inside the padded outer box, so 0 lines up with the start of the
        // rail.
        Box(
            modifier = Modifier
                .offset { IntOffset(offsetPx, 0) }
                .width(with(density) { thumbWidthPx.toDp() })
                .height(size)
                .onPointerEvent(PointerEventType.Enter) { hovered = true }
                .onPointerEvent(PointerEventType.Exit) { hovered = false }
                .pointerInput(state.maxValue, maxOffset) {
                    // The pointerInput keys restart this detector when maxValue or maxOffset
                    // change, so drags use current values. Consuming each change keeps parent
                    // gesture handlers from also acting on it.
                    detectDragGestures(
                        onDrag = { change, dragAmount ->
                            change.consume()
                            scrollByThumb(dragAmount.x)
                        },
                    )
                }
                .background(
                    color = nativeScrollbarThumbColor(inverted, hovered),
                    shape = RoundedCornerShape(NativeThemeDefaults.semantic.scrollbar.borderRadius),
                ),
        )
    }
}
