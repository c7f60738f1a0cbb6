package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Provides native-style scroll anchoring for long editor layouts.
 */

private val NativeAnchorEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
fun rememberNativeAnchorController(): NativeAnchorController {
    return remember { NativeAnchorController() }
}

/**
 * Remember a scroll anchor for a single vertically scrollable viewport.
 *
 * Keep this state scoped with its ScrollState. If the scroll container itself is recreated, the
 * anchor baseline should be recreated as well.
 */
@Composable
fun rememberNativeAnchorState(
    scrollState: ScrollState = rememberScrollState()
): NativeAnchorState {
    // A new ScrollState gets a new anchor state, so the old baseline is not reused.
    return remember(scrollState) {
        NativeAnchorState(scrollState)
    }
}

/**
 * Host for one subtree that shares one or more anchor states.
 *
 * After each composition every state receives the current lazy viewport bounds and its scroll
 * position as the scroll signal.
 */
@Composable
fun NativeAnchorHost(
    state: NativeAnchorState,
    modifier: Modifier = Modifier,
    additionalStates: List<NativeAnchorState> = emptyList(),
    content: @Composable BoxScope.() -> Unit
) {
    // remember keys compare by equals, so a fresh list holding the same states keeps the combined
    // list.
    val states = remember(state, additionalStates) { (listOf(state) + additionalStates).distinct() }
    val viewportBounds = LocalNativeLazyViewportBounds.current
    // Reading each ScrollState value here subscribes this composition to scrolling, so every
    // scroll change recomposes the host and refreshes the signal.
    val scrollTops = states.map { it.scrollState.value }

    // Runs only after a composition is applied, so states are never written from a composition
    // that gets discarded.
    SideEffect {
        states.forEachIndexed { index, anchorState ->
            anchorState.viewportBounds = viewportBounds
            anchorState.scrollSignal = scrollTops.getOrElse(index) { anchorState.scrollState.value }
        }
    }

    ProvideNativeAnchorStates(states) {
        Box(modifier.fillMaxSize()) {
            content()
        }
    }
}

/**
 * Bind one internal scroll container to its anchor state for the duration of composition.
 */
@Composable
fun NativeAnchorViewport(
    state: NativeAnchorState,
    modifier: Modifier = Modifier,
    xScrollable: Boolean = false,
    trigger: NativeScrollbarTrigger? = NativeScrollbarTrigger.None,
    contentPadding: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit
) {
    val scrollSignal = state.scrollState.value
    LaunchedEffect(scrollSignal) {
        // Reads the value again when the effect starts, so a scroll that lands after composition
        // is still recorded.
        state.scrollSignal = state.scrollState.value
    }
    ProvideNativeAnchorState(state) {
        NativeAnchorViewportScrollbar(
            modifier = modifier,
            state = state,
            xScrollable = xScrollable,
            trigger = trigger ?: NativeScrollbarTrigger.None,
            contentPadding = contentPadding,
            content = content
        )
    }
}
