/*
 * Wraps content in a box that scrolls vertically, and also horizontally when xScrollable is set,
 * and lays fading scrollbar tracks over it. The offsets live in the NativeScrollbarState. Each
 * offset change is reported to onScroll and written into a signal holder. That holder and the
 * viewport's window bounds are handed to nested content through composition locals. Track
 * visibility combines the trigger, pointer hover, any scroll in progress and a thumb-drag flag
 * that both tracks set through callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * The size argument falls back to the token width only for the vertical track; the horizontal
 * track receives the raw size together with the tokens.
 */
@Composable
fun NativeScrollbar(
    modifier: Modifier = Modifier,
    state: NativeScrollbarState = rememberNativeScrollbarState(),
    xScrollable: Boolean = false,
    size: Dp = Dp.Unspecified,
    trigger: NativeScrollbarTrigger? = NativeScrollbarTrigger.Hover,
    xPlacement: NativeScrollbarXPlacement? = NativeScrollbarXPlacement.Bottom,
    yPlacement: NativeScrollbarYPlacement? = NativeScrollbarYPlacement.Right,
    contentPadding: Dp = 0.dp,
    inverted: Boolean = false,
    onScroll: ((y: Int, x: Int) -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.scrollbar
    // For example, a 4dp size keeps a 4dp track but gets a 12dp hit target, while a 16dp size
    // keeps 16dp for both.
    val resolvedVerticalSize = size.takeOrElse { tokens.width }
    // The vertical hit target is never narrower than 12dp.
    val resolvedVerticalHitSize = maxOf(resolvedVerticalSize, 12.dp)

    var isHovered by remember { mutableStateOf(false) }
    var containerWidth by remember { mutableStateOf(0) }
    var containerHeight by remember { mutableStateOf(0) }
    var viewportBounds by remember { mutableStateOf<Rect?>(null) }
    // Both track contents set this through their callback, and it is fed into the visibility
    // check, so a dragged thumb's tracks can stay shown.
    var thumbDragging by remember { mutableStateOf(false) }
    val lazyScrollSignalHolder = remember { NativeLazyScrollSignalHolder() }
    // This is true while either scroll state reports a scroll in progress, whether from a gesture
    // or a thumb drag.
    val interactionsActive = state.verticalScrollState.isScrollInProgress || state.horizontalScrollState.isScrollInProgress
    val tracksVisible = nativeScrollbarTracksVisible(
        trigger,
        isHovered,
        interactionsActive,
        thumbDragging
    )
    // Reading the offsets here ties recomposition to them, so the effect below restarts whenever
    // either offset moves.
    val verticalScrollValue = state.verticalScrollState.value
    val horizontalScrollValue = state.horizontalScrollState.value

    LaunchedEffect(verticalScrollValue, horizontalScrollValue) {
        onScroll?.invoke(state.verticalScrollState.value, state.horizontalScrollState.value)
        // The signal is the sum of both offsets; for example, y 120 and x 30 store 150.
        lazyScrollSignalHolder.value = state.verticalScrollState.value + state.horizontalScrollState.value
    }

    // Window bounds and measured size are recorded on every placement or resize, and hover is
    // tracked with pointer Enter and Exit events.
    Box(
        modifier = modifier
            .onGloballyPositioned { coords -> viewportBounds = coords.boundsInWindow() }
            .onSizeChanged { containerSize ->
                containerWidth = containerSize.width
                containerHeight = containerSize.height
            }
            .nativeOnPointerEvent(PointerEventType.Enter) { isHovered = true }
            .nativeOnPointerEvent(PointerEventType.Exit) { isHovered = false }
    ) {
        // When both axes scroll, horizontalScroll is applied before verticalScroll on the same
        // fill-size modifier.
        val baseScrollModifier = if (xScrollable) {
            Modifier.fillMaxSize()
                .horizontalScroll(state.horizontalScrollState)
                .verticalScroll(state.verticalScrollState)
        } else {
            Modifier.fillMaxSize()
                .verticalScroll(state.verticalScrollState)
        }

        CompositionLocalProvider(
            localNativeLazyViewportBounds provides viewportBounds,
            localNativeLazyScrollSignal provides lazyScrollSignalHolder
        ) {
            // Padding comes after the scroll modifiers, so it scrolls along with the content
            // rather than insetting the viewport.
            Box(
                modifier = baseScrollModifier.padding(contentPadding),
                contentAlignment = Alignment.TopStart,
                content = content
            )
        }

        // The vertical track appears only when content overflows vertically (maxValue above 0) and
        // the tracks are currently visible.
        val vertVisible = tracksVisible && state.verticalScrollState.maxValue > 0
        AnimatedVisibility(
            visible = vertVisible,
            modifier = Modifier
                .align(if (yPlacement == NativeScrollbarYPlacement.Right) Alignment.CenterEnd else Alignment.CenterStart)
                .padding(
                    start = if (yPlacement == NativeScrollbarYPlacement.Left) NativeScrollbarRailEdgeInset else 0.dp,
                    end = if (yPlacement == NativeScrollbarYPlacement.Right) NativeScrollbarRailEdgeInset else 0.dp
                ),
            enter = fadeIn(tween(motion.durationFast)), exit = fadeOut(tween(motion.durationFast))
        ) {
            NativeVerticalScrollbarContent(state, resolvedVerticalSize, resolvedVerticalHitSize, yPlacement, inverted, containerHeight, thumbDragging) { thumbDragging = it }
        }

        // The horizontal track also needs xScrollable, since its scroll state is attached only in
        // that case.
        val horzVisible = tracksVisible && xScrollable && state.horizontalScrollState.maxValue > 0
        AnimatedVisibility(
            visible = horzVisible,
            modifier = Modifier
                .align(if (xPlacement == NativeScrollbarXPlacement.Bottom) Alignment.BottomCenter else Alignment.TopCenter)
                .padding(
                    top = if (xPlacement == NativeScrollbarXPlacement.Top) NativeScrollbarRailEdgeInset else 0.dp,
                    bottom = if (xPlacement == NativeScrollbarXPlacement.Bottom) NativeScrollbarRailEdgeInset else 0.dp
                ),
            enter = fadeIn(tween(motion.durationFast)), exit = fadeOut(tween(motion.durationFast))
        ) {
            NativeHorizontalScrollbarContent(state, size, tokens, inverted, containerWidth, thumbDragging) { thumbDragging = it }
        }
    }
}
