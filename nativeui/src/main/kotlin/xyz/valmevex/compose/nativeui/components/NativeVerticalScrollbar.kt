/*
 * Draws a vertical scrollbar thumb over scrollable content, sizing and placing it from a
 * ScrollState and scrolling that state when the thumb is dragged. The public composable reads the
 * hit width from a composition local, applies an optional vertical offset, and hands off to the
 * thumb composable when the container height is positive. The thumb derives its height from the
 * container-to-content ratio and maps the scroll value linearly onto the free rail length. Drag
 * distances go back through the same ratio. A remembered hover flag picks the thumb color.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Size is both the thumb width and the minimum thumb height; HitArea is the width of the box
 * around the thumb when no hitSize is configured.
 */
object NativeScrollbarDefaults {
    val Size = 4.dp
    val HitArea = 12.dp
}

/** Scrollbar settings for a subtree; a null hitSize falls back to [NativeScrollbarDefaults.HitArea]. */
data class NativeScrollbarConfiguration(val hitSize: Dp? = null)

/**
 * The default instance has a null hitSize, so subtrees without a provider get HitArea.
 */
val LocalNativeScrollbarConfiguration = staticCompositionLocalOf { NativeScrollbarConfiguration() }

private val NativeVerticalScrollbarRailInlineInset: Dp = 0f.dp

/**
 * Clamps both coordinates at zero so a computed offset never moves the thumb above or left of its
 * box.
 */
private fun IntOffset.toScrollbarThumbOffset(): IntOffset =
    IntOffset(x = x.coerceAtLeast(0), y = y.coerceAtLeast(0))

/**
 * Scales the rail by container/content, raises the result to the minimum, rounds, then caps it at
 * the rail. For example, a 400 px rail with 400 px container and 1600 px content gives 100 px,
 * while 100000 px content gives 1.6 px, raised to the minimum.
 */
private fun nativeVerticalScrollbarThumbSizePx(
    availableHeightPx: Int,
    containerHeightPx: Float,
    contentHeightPx: Float,
    minimumThumbPx: Float,
): Int = if (contentHeightPx <= 0f) {
    // A content height of zero or less makes the thumb fill the whole rail.
    availableHeightPx
} else {
    (availableHeightPx * (containerHeightPx / contentHeightPx))
        .coerceAtLeast(minimumThumbPx)
        .roundToInt()
        .coerceAtMost(availableHeightPx)
}

/**
 * Native-like vertical scroll indicator. It visually follows ScrollState and does not consume scroll deltas,
 * so it is safe to compose over scrollable content while the content keeps owning wheel/trackpad events.
 */
@Composable
fun NativeVerticalScrollbar(
    state: ScrollState,
    containerHeight: Int,
    modifier: Modifier = Modifier,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarYPlacement.Right,
    size: Dp = NativeScrollbarDefaults.Size,
    y: Dp? = null,
    inverted: Boolean = false,
) {
    val configuration = LocalNativeScrollbarConfiguration.current
    val hitSize = configuration.hitSize ?: NativeScrollbarDefaults.HitArea
    // The offset lambda converts y to pixels at placement and shifts the whole overlay down.
    val overlayModifier = if (y != null) Modifier.offset { IntOffset(0, y.roundToPx()) } else Modifier

    Box(modifier = modifier.then(overlayModifier)) {
        // With no positive height the box stays empty.
        if (containerHeight > 0) {
            NativeVerticalScrollbarThumb(
                state = state,
                containerHeight = containerHeight,
                size = size,
                hitSize = hitSize,
                yPlacement = yPlacement,
                inverted = inverted,
            )
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeVerticalScrollbarThumb(
    state: ScrollState,
    containerHeight: Int,
    size: Dp,
    hitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    inverted: Boolean,
) {
    // When the content fits (maxValue 0) no thumb is drawn at all, instead of one filling the
    // rail.
    if (containerHeight <= 0 || state.maxValue <= 0) return

    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    var hovered by remember { mutableStateOf(false) }

    // The rail is the container height minus the inset at the top and the bottom.
    val railHeightPx = with(density) {
        containerHeight - (NativeVerticalScrollbarRailInlineInset * 2).roundToPx()
    }.coerceAtLeast(0)
    if (railHeightPx <= 0) return

    // Content height is rebuilt as viewport plus maximum scroll, so a 400 px container with
    // maxValue 1200 gives 1600.
    val contentHeightPx = containerHeight.toFloat() + state.maxValue
    val thumbHeightPx = with(density) {
        nativeVerticalScrollbarThumbSizePx(
            availableHeightPx = railHeightPx,
            containerHeightPx = containerHeight.toFloat(),
            contentHeightPx = contentHeightPx,
            minimumThumbPx = size.toPx(),
        )
    }
    val maxThumbOffset = (railHeightPx - thumbHeightPx).coerceAtLeast(0)
    // Proportional placement: value 600 of maxValue 1200 with 300 px of free rail puts the thumb
    // at 150 px.
    val thumbOffset = (state.value.toFloat() / state.maxValue * maxThumbOffset).roundToInt()

    // Maps a thumb drag distance to a scroll of the content.
    fun scrollByThumb(deltaY: Float) {
        if (maxThumbOffset > 0) {
            scope.launch {
                // Inverse of the placement mapping: a 30 px drag with 300 px of free rail and
                // maxValue 1200 scrolls 120 px, clamped to the scroll range and rounded; scrollTo
                // suspends, so it runs in a launched coroutine.
                val deltaScroll = (deltaY / maxThumbOffset * state.maxValue)
                state.scrollTo((state.value + deltaScroll).coerceIn(0f, state.maxValue.toFloat()).roundToInt())
            }
        }
    }

    // The gesture coroutine below restarts only when maxValue changes, so it calls through this
    // updated state to reach the latest scrollByThumb with current offsets.
    val currentScrollByThumb by rememberUpdatedState(remember(maxThumbOffset, state, scope) { ::scrollByThumb })

    Box(
        modifier = Modifier
            .width(hitSize)
            .fillMaxHeight()
            .padding(vertical = NativeVerticalScrollbarRailInlineInset),
        contentAlignment = Alignment.TopStart,
    ) {
        // The thumb is pinned to the end edge of the hit box for Right placement and to the start
        // edge otherwise.
        Box(
            modifier = Modifier
                .align(if (yPlacement == NativeScrollbarYPlacement.Right) Alignment.TopEnd else Alignment.TopStart)
                .offset { IntOffset(x = 0, y = thumbOffset).toScrollbarThumbOffset() }
                .width(size)
                .height(with(density) { thumbHeightPx.toDp() })
                .onPointerEvent(PointerEventType.Enter) { hovered = true }
                .onPointerEvent(PointerEventType.Exit) { hovered = false }
                .pointerInput(state.maxValue) {
                    // Each change is consumed so the drag does not also reach handlers further up
                    // the pointer chain.
                    detectDragGestures { change, dragAmount ->
                        change.consume()
                        currentScrollByThumb(dragAmount.y)
                    }
                }
                .background(
                    nativeScrollbarThumbColor(
                        inverted = inverted,
                        hovered = hovered,
                    ),
                    RoundedCornerShape(NativeThemeDefaults.semantic.scrollbar.borderRadius),
                ),
        )
    }
}
