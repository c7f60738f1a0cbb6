/*
 * Wraps caller content in a box that scrolls vertically, and also horizontally when xScrollable is
 * set, and overlays fading thumb tracks on the chosen edges. Pointer enter and exit events set a
 * hover flag that gates track visibility unless the trigger is None. Size and window-bounds
 * modifiers on the outer box feed container dimensions to the thumbs and viewport bounds to
 * descendants through composition locals. A launched effect keyed on both scroll offsets reports
 * each change to onScroll and updates a shared signal holder that nested content reads.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Scrollable container that draws its own vertical (and optionally horizontal) scrollbar tracks.
 * With [NativeScrollbarTrigger.Hover] the tracks fade in only while the pointer is over the container.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
public fun NativeScrollbar(
    modifier: Modifier = Modifier,
    state: NativeScrollbarState = rememberNativeScrollbarState(),
    xScrollable: Boolean = false,
    size: Dp = Dp.Unspecified,
    trigger: NativeScrollbarTrigger = NativeScrollbarTrigger.Hover,
    xPlacement: NativeScrollbarXPlacement = NativeScrollbarXPlacement.Bottom,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarYPlacement.Right,
    contentPadding: Dp = 0.dp,
    inverted: Boolean = false,
    onScroll: ((Int, Int) -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.scrollbar
    // An unspecified size falls back to the theme's scrollbar width token.
    val verticalSize = size.takeOrElse { tokens.width }
    // The hit size given to the vertical thumb is never smaller than
    // NativeScrollbarDefaults.HitArea, even when the drawn width is thinner.
    val verticalHitSize = maxOf(verticalSize, NativeScrollbarDefaults.HitArea)

    val hovered = remember { mutableStateOf(false) }
    // Pixel sizes start at 0 until the first onSizeChanged callback. The thumbs receive these
    // state holders rather than plain ints, so they can read the latest size.
    val containerWidth = remember { mutableStateOf(0) }
    val containerHeight = remember { mutableStateOf(0) }
    // Stays null until the outer box is first positioned, so descendants reading the local must
    // handle null.
    val viewportBounds = remember { mutableStateOf<Rect?>(null) }
    val lazyScrollSignalHolder = remember { NativeLazyScrollSignalHolder() }

    // With NativeScrollbarTrigger.None the tracks always show; any other trigger requires the
    // pointer to be inside the container.
    val showTracks = trigger == NativeScrollbarTrigger.None || hovered.value

    // Reading both offsets during composition keys the effect below, so it restarts whenever
    // either offset changes.
    val currentY = state.verticalScrollState.value
    val currentX = state.horizontalScrollState.value
    LaunchedEffect(currentY, currentX) {
        // For example, a vertical offset of 120 and a horizontal offset of 0 invoke onScroll(120,
        // 0).
        onScroll?.invoke(state.verticalScrollState.value, state.horizontalScrollState.value)
        // The signal is the sum of both offsets, so 120 and 0 yield 120.
        lazyScrollSignalHolder.value = state.verticalScrollState.value + state.horizontalScrollState.value
    }

    Box(
        modifier = modifier
            .onGloballyPositioned { viewportBounds.value = it.boundsInWindow() }
            .onSizeChanged { containerWidth.value = it.width; containerHeight.value = it.height }
            .onPointerEvent(PointerEventType.Enter) { hovered.value = true }
            .onPointerEvent(PointerEventType.Exit) { hovered.value = false },
    ) {
        // In the two-axis case, horizontalScroll comes before verticalScroll on the same box, so
        // one viewport scrolls both ways.
        val scrollModifier = if (xScrollable) {
            Modifier
                .fillMaxSize()
                .horizontalScroll(state.horizontalScrollState)
                .verticalScroll(state.verticalScrollState)
        } else {
            Modifier
                .fillMaxSize()
                .verticalScroll(state.verticalScrollState)
        }
        // Only the scrolling content sees these locals. The thumb overlays below sit outside this
        // provider.
        CompositionLocalProvider(
            LocalNativeLazyViewportBounds provides viewportBounds.value,
            LocalNativeLazyScrollSignal provides lazyScrollSignalHolder,
        ) {
            Box(
                modifier = scrollModifier,
            ) {
                // The padding is applied inside the scrolling box, so it scrolls with the content
                // and adds to the scroll range.
                if (contentPadding != 0.dp) {
                    Box(
                        modifier = Modifier.padding(contentPadding),
                        content = content,
                    )
                } else {
                    content()
                }
            }
        }

        // A maxValue of 0 means the content fits vertically, so no track is shown. The edge inset
        // is applied only on the side where the track sits.
        AnimatedVisibility(
            visible = showTracks && state.verticalScrollState.maxValue > 0,
            modifier = Modifier
                .align(
                    if (yPlacement == NativeScrollbarYPlacement.Right) {
                        Alignment.CenterEnd
                    } else {
                        Alignment.CenterStart
                    },
                )
                .padding(
                    start = if (yPlacement == NativeScrollbarYPlacement.Left) NativeScrollbarRailEdgeInset else 0.dp,
                    end = if (yPlacement == NativeScrollbarYPlacement.Right) NativeScrollbarRailEdgeInset else 0.dp,
                ),
            enter = fadeIn(animationSpec = tween(motion.durationFast)),
            exit = fadeOut(animationSpec = tween(motion.durationFast)),
        ) {
            VerticalThumb(
                state = state,
                resolvedVerticalSize = verticalSize,
                resolvedVerticalHitSize = verticalHitSize,
                yPlacement = yPlacement,
                inverted = inverted,
                containerHeight = containerHeight,
            )
        }
        // Besides overflow, the horizontal track requires xScrollable, since otherwise the
        // horizontal scroll state is never attached to a scroll modifier.
        AnimatedVisibility(
            visible = showTracks && xScrollable && state.horizontalScrollState.maxValue > 0,
            modifier = Modifier
                .align(
                    if (xPlacement == NativeScrollbarXPlacement.Bottom) {
                        Alignment.BottomCenter
                    } else {
                        Alignment.TopCenter
                    },
                )
                .padding(
                    top = if (xPlacement == NativeScrollbarXPlacement.Top) NativeScrollbarRailEdgeInset else 0.dp,
                    bottom = if (xPlacement == NativeScrollbarXPlacement.Bottom) NativeScrollbarRailEdgeInset else 0.dp,
                ),
            enter = fadeIn(animationSpec = tween(motion.durationFast)),
            exit = fadeOut(animationSpec = tween(motion.durationFast)),
        ) {
            // Unlike the vertical thumb, which gets sizes already resolved here, this thumb
            // receives the raw size and the tokens.
            HorizontalThumb(
                state = state,
                size = size,
                tokens = tokens,
                inverted = inverted,
                containerWidth = containerWidth,
            )
        }
    }
}
