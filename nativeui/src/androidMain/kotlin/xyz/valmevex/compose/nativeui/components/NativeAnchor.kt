/*
 * Creates remembered anchor controllers and states, and lays out scroll surfaces that keep each
 * state's active anchor in step with its scroll position. NativeAnchorHost collects one or more
 * NativeAnchorState objects and copies the current lazy viewport bounds into each after
 * composition. It watches all their scroll values and calls syncActiveAnchor. NativeAnchorViewport
 * runs the same watch for a single state and wraps its content in NativeAnchorViewportScrollbar.
 * Each composable passes its states on through a Provide wrapper.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val NativeAnchorEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Static locals recompose the whole providing subtree when their value changes; null and the empty
 * list are what readers get when nothing provides a value.
 */
private val LocalNativeAnchorState = staticCompositionLocalOf<NativeAnchorState?> { null }
private val LocalNativeAnchorStates = staticCompositionLocalOf<List<NativeAnchorState>> { emptyList() }

/**
 * Creates and remembers a [NativeAnchorController].
 */
@Composable
fun rememberNativeAnchorController(): NativeAnchorController {
    return remember { NativeAnchorController() }
}

@Composable
fun rememberNativeAnchorState(scrollState: ScrollState = rememberScrollState()): NativeAnchorState {
    // Keyed on scrollState, so passing a different ScrollState yields a fresh NativeAnchorState.
    return remember(scrollState) { NativeAnchorState(scrollState) }
}

/**
 * Hosts one or more scroll surfaces under a single navigation context.
 */
@Composable
fun NativeAnchorHost(
    state: NativeAnchorState,
    modifier: Modifier = Modifier,
    additionalStates: List<NativeAnchorState> = emptyList(),
    content: @Composable BoxScope.() -> Unit,
) {
    // distinct drops a state also listed in additionalStates, so it is not synced twice; the
    // primary state stays at index 0.
    val hostStates = listOf(state).plus(additionalStates).distinct()
    val viewportBounds = LocalNativeLazyViewportBounds.current

    // Runs only after a composition commits, so abandoned compositions never write bounds.
    SideEffect {
        hostStates.forEach { hostState ->
            hostState.viewportBounds = viewportBounds
        }
    }

    // The list is compared by equality, so rebuilding an equal list on recomposition does not
    // restart collection.
    LaunchedEffect(hostStates) {
        // The emitted values share indices with hostStates, which the loop below relies on.
        snapshotFlow { hostStates.map { it.scrollState.value } }
            .collect { scrollValues ->
                val activeState = hostStates.firstOrNull { scrollState ->
                    scrollState.scrollOnNextDisplayedUpdate
                }
                // The first state flagged scrollOnNextDisplayedUpdate wins and the others are
                // skipped for this emission. With no flag, values [120, 0] against last values 100
                // and 0 sync only the first state.
                activeState?.syncActiveAnchor(override = true)
                    ?: hostStates.forEachIndexed { index, scrollState ->
                        if (scrollValues.getOrNull(index) != scrollState.lastScrollValue) {
                            scrollState.syncActiveAnchor(override = false)
                        }
                    }
            }
    }

    ProvideNativeAnchorStates(hostStates) {
        Box(modifier = modifier.fillMaxSize()) {
            content()
        }
    }
}

/**
 * Renders one Compose scroll surface within a [NativeAnchorHost].
 */
@Composable
fun NativeAnchorViewport(
    state: NativeAnchorState,
    modifier: Modifier = Modifier,
    xScrollable: Boolean = false,
    trigger: NativeScrollbarTrigger? = NativeScrollbarTrigger.None,
    contentPadding: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // Restarts when a different state is passed; an unchanged scroll value triggers no sync.
    LaunchedEffect(state) {
        snapshotFlow { state.scrollState.value }
            .collect { scrollValue ->
                if (scrollValue != state.lastScrollValue) {
                    state.syncActiveAnchor(override = false)
                }
            }
    }

    ProvideNativeAnchorState(state) {
        NativeAnchorViewportScrollbar(
            modifier = modifier,
            scrollState = state.scrollState,
            xScrollable = xScrollable,
            trigger = trigger,
            contentPadding = contentPadding,
            content = content,
        )
    }
}
