package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Picks the toggle bar colour from the inverted flag, the palette's dark mode and the hover state.
@Composable
internal fun nativeLayoutToggleBarColor(
    inverted: Boolean,
    hovered: Boolean,
): Color {
    val palette = NativeThemeDefaults.palette
    return when {
        // Inverted only changes the colour on a light palette. A dark palette takes the next
        // branch whatever the flag is.
        inverted && !palette.isDark -> if (hovered) Color(0x66FFFFFF) else Color(0x4DFFFFFF)
        palette.isDark -> if (hovered) Color(0x80FFFFFF) else Color(0x66FFFFFF)
        else -> if (hovered) Color(0x66000000) else Color(0x40000000)
    }
}

// Wires the controller's scroll actions to the scroll state while this composable is active.
@Composable
internal fun BindNativeLayoutScrollController(
    controller: NativeLayoutScrollController?,
    scrollable: Boolean,
    scrollState: ScrollState,
) {
    val scope = rememberCoroutineScope()
    // A change to any key disposes the old effect, clearing the actions, before the actions are
    // assigned again, so the lambdas never hold a stale scrollable flag or scroll state.
    DisposableEffect(controller, scrollable, scrollState) {
        controller?.scrollToAction = { y, smooth ->
            if (scrollable) {
                scope.launch {
                    if (smooth) scrollState.animateScrollTo(y) else scrollState.scrollTo(y)
                }
            }
        }
        controller?.scrollToTopAction = {
            if (scrollable) {
                scope.launch {
                    scrollState.animateScrollTo(0)
                }
            }
        }
        controller?.scrollToBottomAction = {
            if (scrollable) {
                scope.launch {
                    // maxValue is read inside the coroutine, when it runs, not when the action was
                    // registered.
                    scrollState.animateScrollTo(scrollState.maxValue)
                }
            }
        }
        ScrollControllerDisposer(controller)
    }
}

// Content of the scrollbar container: leaves room for the scrollbar on the end side.
@Composable
private fun BoxScope.NativeLayoutScrollableBoxContent(
    scrollbarInset: Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // The end edge always gets 8 dp. A positive inset adds to every side, so with a 4 dp inset the
    // end padding is 12 dp.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(end = 8.dp)
            .then(
                if (scrollbarInset > 0.dp) Modifier.padding(scrollbarInset) else Modifier,
            ),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = false,
        content = content,
    )
}

// Stores the measured container width in pixels.
private fun updateContainerWidth(containerWidthPxState: MutableIntState, size: IntSize) {
    // Only the width is kept. Height changes do not update the state.
    containerWidthPxState.intValue = size.width
}

@Composable
internal fun NativeLayoutScrollableBoxFill(
    scrollable: Boolean,
    scrollbarMode: NativeLayoutScrollbarMode,
    scrollState: ScrollState,
    inverted: Boolean,
    content: @Composable BoxScope.() -> Unit,
) {
    NativeLayoutScrollableBox(
        modifier = Modifier.fillMaxSize(),
        scrollable = scrollable,
        scrollbarMode = scrollbarMode,
        scrollState = scrollState,
        inverted = inverted,
        content = content,
    )
}

@Composable
internal fun BoxScope.NativeLayoutHeaderContent(
    content: @Composable BoxScope.() -> Unit,
) = content()

// Draws a one-dp border line along the bottom edge.
internal fun DrawScope.NativeLayoutHeaderBorderLine(colors: NativeLayoutLayerColors) {
    val strokePx = 1.dp.toPx()
    // The line's y sits half a stroke above the bottom edge so the full 1 dp stroke stays inside
    // the draw bounds. At 3 px per dp it is drawn at height minus 1.5 px.
    drawLine(
        color = colors.border,
        start = Offset(x = 0f, y = size.height - strokePx / 2f),
        end = Offset(x = size.width, y = size.height - strokePx / 2f),
        strokeWidth = strokePx,
    )
}

@Composable
internal fun BoxScope.NativeLayoutFooterContent(
    content: @Composable BoxScope.() -> Unit,
) = content()
