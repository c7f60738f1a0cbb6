/*
 * Renders the thumb of a horizontal scrollbar bound to a ScrollState. Its width comes from
 * nativeScrollbarThumbSizePx, given the track width, the viewport width and the content width. Its
 * x offset is the scroll fraction times the free track space. Drags are mapped back into content
 * scroll through a remembered coroutine scope, and drag start, end and cancel are reported to the
 * caller. Hover is tracked locally and only changes the colour.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * At zero, railInsetPx is 0 and the track spans the whole container; a larger value shrinks the
 * track and pads both ends.
 */
private val NativeScrollbarRailInlineInset = 0.dp

// Draws the draggable thumb of a horizontal scrollbar: its position and width follow
// the scroll state, dragging scrolls the content, and hovering changes the thumb colour.
@Composable
private fun NativeHorizontalScrollbarThumb(
    state: ScrollState,
    containerWidth: Int,
    size: Dp,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) {
    // Skips drawing when there is no width or the content does not overflow, which also keeps the
    // division by maxValue below from dividing by zero.
    if (containerWidth <= 0 || state.maxValue <= 0) return

    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    var isHovered by remember { mutableStateOf(false) }
    val railInsetPx = with(density) { (NativeScrollbarRailInlineInset * 2).roundToPx() }
    val trackWidth = (containerWidth - railInsetPx).coerceAtLeast(0)
    if (trackWidth <= 0) return

    // Total content length is the viewport plus the scrollable overflow, e.g. a 400 px container
    // with maxValue 600 gives 1000.
    val contentDimension = containerWidth.toFloat() + state.maxValue
    val thumbSize = nativeScrollbarThumbSizePx(
        trackWidth,
        containerWidth.toFloat(),
        contentDimension,
        with(density) { size.toPx() },
    )
    val maxThumbOffset = (trackWidth - thumbSize).coerceAtLeast(0)
    // Example: value 300 of 600, trackWidth 400 and thumbSize 160 give maxThumbOffset 240 and an
    // offset of 120.
    val thumbOffset = ((state.value.toFloat() / state.maxValue.toFloat()) * maxThumbOffset).roundToInt()
    // The drag detector restarts only when its keys change, so reading through updated state makes
    // it call the latest callback.
    val currentOnDragActiveChange by rememberUpdatedState(onDragActiveChange)

    // Converts a thumb drag distance into a content scroll distance.
    fun scrollByThumb(delta: Float) {
        if (maxThumbOffset <= 0) return
        // Inverse of the offset mapping: a 24 px drag with maxThumbOffset 240 and maxValue 600
        // scrolls 60 px.
        val scrollDelta = delta / maxThumbOffset * state.maxValue
        scope.launch { state.scrollBy(scrollDelta) }
    }

    Box(
        modifier = Modifier
            .height(size)
            .fillMaxWidth()
            .padding(horizontal = NativeScrollbarRailInlineInset, vertical = 0.dp),
    ) {
        Box(
            modifier = Modifier
                .offset { IntOffset(thumbOffset, 0) }
                .width(with(density) { thumbSize.toDp() })
                .height(size)
                .nativeOnPointerEvent(PointerEventType.Enter) { isHovered = true }
                .nativeOnPointerEvent(PointerEventType.Exit) { isHovered = false }
                .pointerInput(state.maxValue, maxThumbOffset) {
                    detectDragGestures(
                        onDragStart = { currentOnDragActiveChange(true) },
                        onDragEnd = { currentOnDragActiveChange(false) },
                        onDragCancel = { currentOnDragActiveChange(false) },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            scrollByThumb(dragAmount.x)
                        },
                    )
                }
                .background(
                    color = nativeScrollbarThumbColor(inverted, isHovered),
                    shape = RoundedCornerShape(NativeThemeDefaults.semantic.scrollbar.borderRadius),
                ),
        )
    }
}
