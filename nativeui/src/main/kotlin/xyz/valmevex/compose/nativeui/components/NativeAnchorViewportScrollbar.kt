/*
 * Feeds layout positions into NativeAnchorState so anchors can be located on screen. The viewport
 * composable stores the window bounds of its outer box and the coordinates of the scrolled inner
 * box, while the host box writes its coordinates into every state in a list. The affix passes its
 * settings on to NativeAnchorBody, and the dispose helper drops a target's entry, keyed by
 * normalized href, from each state. Positions refresh on each layout pass, so the stored values
 * follow the latest layout.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp

// Host box that reports its own position to every anchor state it serves.
@Composable
private fun NativeAnchorHost(
    modifier: Modifier,
    states: List<NativeAnchorState>,
    content: @Composable BoxScope.() -> Unit,
) {
    // All listed states get the same coordinates on each layout pass, and an empty list records
    // nothing.
    Box(
        modifier = modifier.onGloballyPositioned { coordinates -> states.forEach { it.contentCoordinates = coordinates } },
        content = content,
    )
}

// Scrollable viewport: the outer bounds and the scrolled content coordinates are both tracked by the state.
@Composable
internal fun NativeAnchorViewportScrollbar(
    modifier: Modifier,
    state: NativeAnchorState,
    xScrollable: Boolean,
    trigger: NativeScrollbarTrigger,
    contentPadding: Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // viewportBounds is window-relative, and the scrollbar state comes from the anchor state's
    // scrollState.
    NativeScrollbar(
        modifier.onGloballyPositioned { state.viewportBounds = it.boundsInWindow() },
        rememberNativeScrollbarState(state.scrollState),
        xScrollable,
        trigger = trigger,
        contentPadding = contentPadding,
    ) {
        // This box lies inside the scrolled content, so its coordinates shift with scrolling while
        // viewportBounds stays put.
        Box(
            modifier = Modifier.onGloballyPositioned { state.contentCoordinates = it },
            content = content,
        )
    }
}

/**
 * Passes every argument on to NativeAnchorBody, in the same order.
 */
@Composable
internal fun BoxScope.NativeAnchorAffix(
    state: NativeAnchorState,
    type: NativeAnchorType,
    showRail: Boolean,
    showBackground: Boolean,
    bound: Dp,
    ignoreGap: Boolean,
    internalScrollable: Boolean,
    maxHeight: Dp?,
    links: List<NativeAnchorLinkSpec>,
) {
    NativeAnchorBody(
        state,
        type,
        showRail,
        showBackground,
        bound,
        ignoreGap,
        internalScrollable,
        maxHeight,
        links,
    )
}

// Removes the target from every anchor state when it leaves the composition.
private fun DisposableEffectScope.nativeAnchorTargetEffect(
    normalizedHref: String,
    states: List<NativeAnchorState>,
): DisposableEffectResult {
    return onDispose {
        states.forEach { it.targetMap.remove(normalizedHref) }
    }
}

private fun nativeAnchorTargetCoordinatesChanged(
    targetCoordinates: MutableState<LayoutCoordinates?>,
    coordinates: LayoutCoordinates,
) {
    // Writing the MutableState value notifies any composition that reads it.
    targetCoordinates.value = coordinates
}
