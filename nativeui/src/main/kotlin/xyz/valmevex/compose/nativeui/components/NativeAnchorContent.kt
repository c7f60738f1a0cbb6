/*
 * Chooses between an affix-wrapped anchor and a plain anchor body, and forwards the full parameter
 * set to the NativeAnchor overloads. It also binds a controller's scroll action for the lifetime
 * of a disposable effect. Layout callbacks write measurements (title coordinates by href, root
 * coordinates, link column height) into snapshot state holders. The offset and draw helpers read
 * those State values at layout or draw time and convert Dp to pixels through the receiver Density.
 * bindingDisposableEffect expects the DisposableEffectScope of the calling effect, and its dispose
 * step clears only the action that this same call installed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens

// Private helpers of the native anchor component: the affix content, the recomposition
// forwarders, the controller binding, and the body's scrollbar and rail drawing.
// Members used here and declared elsewhere in the component:
//   private fun NativeAnchorControllerBinding(controller: NativeAnchorController?, state: NativeAnchorState)
//   private fun NativeAnchorState.scrollToAnchorHref(scope: CoroutineScope, href: String, updateTargetedHref: Boolean)
//   NativeAnchorBody
//   NativeAnchor
//   nativeAnchorAffixContent

@Composable
internal fun NativeAnchorContent(
    affix: Boolean,
    state: NativeAnchorState,
    lazyScrollSignalHolder: NativeLazyScrollSignalHolder,
    type: NativeAnchorType,
    showRail: Boolean,
    showBackground: Boolean,
    bound: Dp,
    ignoreGap: Boolean,
    internalScrollable: Boolean,
    maxHeight: Dp?,
    links: List<NativeAnchorLinkSpec>,
    modifier: Modifier,
    top: Dp?,
    bottom: Dp?,
    triggerTop: Dp?,
    triggerBottom: Dp?,
    position: NativeAffixPosition,
) {
    // top, bottom, triggerTop, triggerBottom and position matter only on the affix path, and the
    // plain body ignores them; modifier goes to NativeAffix here but to the body itself otherwise.
    if (affix) {
        // Descendants inside the affix read the state's viewport bounds and the lazy scroll signal
        // holder from these locals.
        CompositionLocalProvider(
            LocalNativeLazyViewportBounds provides state.viewportBounds,
            LocalNativeLazyScrollSignal provides lazyScrollSignalHolder,
        ) {
            NativeAffix(
                scrollState = state.scrollState,
                modifier = modifier,
                top = top,
                bottom = bottom,
                triggerTop = triggerTop,
                triggerBottom = triggerBottom,
                position = position,
            ) {
                // The caller's modifier is not passed here, because NativeAffix has already
                // applied it to the wrapper.
                NativeAnchorAffix(
                    state = state,
                    type = type,
                    showRail = showRail,
                    showBackground = showBackground,
                    bound = bound,
                    ignoreGap = ignoreGap,
                    internalScrollable = internalScrollable,
                    maxHeight = maxHeight,
                    links = links,
                )
            }
        }
    } else {
        NativeAnchorBody(
            state = state,
            type = type,
            showRail = showRail,
            showBackground = showBackground,
            bound = bound,
            ignoreGap = ignoreGap,
            internalScrollable = internalScrollable,
            maxHeight = maxHeight,
            links = links,
            modifier = modifier,
        )
    }
}

/**
 * Passes every argument unchanged to the NativeAnchor overload that takes a prebuilt links list.
 */
@Composable
private fun nativeAnchorUpdate(
    state: NativeAnchorState,
    modifier: Modifier,
    type: NativeAnchorType,
    showRail: Boolean,
    showBackground: Boolean,
    bound: Dp,
    ignoreGap: Boolean,
    internalScrollable: Boolean,
    maxHeight: Dp?,
    affix: Boolean,
    top: Dp?,
    bottom: Dp?,
    triggerTop: Dp?,
    triggerBottom: Dp?,
    position: NativeAffixPosition,
    controller: NativeAnchorController?,
    links: List<NativeAnchorLinkSpec>,
) {
    NativeAnchor(
        state = state,
        modifier = modifier,
        type = type,
        showRail = showRail,
        showBackground = showBackground,
        bound = bound,
        ignoreGap = ignoreGap,
        internalScrollable = internalScrollable,
        maxHeight = maxHeight,
        affix = affix,
        top = top,
        bottom = bottom,
        triggerTop = triggerTop,
        triggerBottom = triggerBottom,
        position = position,
        controller = controller,
        links = links,
    )
}

/**
 * Same forwarding as nativeAnchorUpdate, but the anchor links come from a NativeAnchorScope
 * builder lambda rather than a list.
 */
@Composable
private fun nativeAnchorUpdateWithContent(
    state: NativeAnchorState,
    modifier: Modifier,
    type: NativeAnchorType,
    showRail: Boolean,
    showBackground: Boolean,
    bound: Dp,
    ignoreGap: Boolean,
    internalScrollable: Boolean,
    maxHeight: Dp?,
    affix: Boolean,
    top: Dp?,
    bottom: Dp?,
    triggerTop: Dp?,
    triggerBottom: Dp?,
    position: NativeAffixPosition,
    controller: NativeAnchorController?,
    content: NativeAnchorScope.() -> Unit,
) {
    NativeAnchor(
        state = state,
        modifier = modifier,
        type = type,
        showRail = showRail,
        showBackground = showBackground,
        bound = bound,
        ignoreGap = ignoreGap,
        internalScrollable = internalScrollable,
        maxHeight = maxHeight,
        affix = affix,
        top = top,
        bottom = bottom,
        triggerTop = triggerTop,
        triggerBottom = triggerBottom,
        position = position,
        controller = controller,
        content = content,
    )
}

/**
 * With a null controller the result is a no-op dispose, so callers can always return it from their
 * effect.
 */
internal fun bindingDisposableEffect(
    controller: NativeAnchorController?,
    state: NativeAnchorState,
    scope: CoroutineScope,
    effectScope: DisposableEffectScope,
): DisposableEffectResult {
    return if (controller == null) {
        effectScope.onDispose { }
    } else {
        // updateTargetedHref is false, so a scroll requested through the controller does not
        // update the targeted href.
        val action: (String) -> Unit = { href ->
            state.scrollToAnchorHref(
                scope = scope,
                href = href,
                updateTargetedHref = false,
            )
        }
        // Overwrites whatever action was already set, so the most recent binding wins when several
        // effects share one controller.
        controller.scrollToAction = action
        effectScope.onDispose {
            // Only unbind if no newer binding has replaced this action.
            if (controller.scrollToAction === action) {
                controller.scrollToAction = null
            }
        }
    }
}

@Composable
private fun nativeAnchorControllerBindingUpdate(
    controller: NativeAnchorController?,
    state: NativeAnchorState,
) {
    // Forwards to NativeAnchorControllerBinding with the same arguments.
    NativeAnchorControllerBinding(controller, state)
}

private fun recordTitleCoordinates(
    titleCoordinatesMap: SnapshotStateMap<String, LayoutCoordinates>,
    href: String,
    coordinates: LayoutCoordinates,
) {
    // Keyed by href, so a second title with the same href replaces the earlier coordinates; a
    // write to the SnapshotStateMap notifies snapshot readers of that key.
    titleCoordinatesMap[href] = coordinates
}

/**
 * x is half the rail width after rounding to pixels, using integer division: a rail that rounds to
 * 5px gives x = 2. y is the background top rounded to pixels.
 */
internal fun Density.railBackgroundOffset(
    tokens: NativeAnchorTokens,
    backgroundTop: State<Dp>,
): IntOffset = IntOffset(
    x = tokens.railWidth.roundToPx() / 2,
    y = backgroundTop.value.roundToPx(),
)

/**
 * The bar keeps x at 0 and moves only vertically, by railBarTop rounded to pixels.
 */
internal fun Density.railBarOffset(railBarTop: State<Dp>): IntOffset = IntOffset(
    x = 0,
    y = railBarTop.value.roundToPx(),
)

internal fun DrawScope.drawRailBar(railBarColor: State<Color>) {
    // Fills the whole draw area with the current color; because value is read inside the draw
    // call, a new color is picked up when the area redraws.
    drawRect(railBarColor.value)
}

internal fun recordLinkColumnHeight(
    linkColumnHeightPx: MutableIntState,
    size: IntSize,
) {
    // Only the measured height is kept, and the width of the link column is discarded.
    linkColumnHeightPx.intValue = size.height
}

private fun recordRootCoordinates(
    rootCoordinates: MutableState<LayoutCoordinates?>,
    coordinates: LayoutCoordinates,
) {
    // Replaces any earlier coordinates each time the root is repositioned.
    rootCoordinates.value = coordinates
}

@Composable
private fun BoxScope.nativeAnchorBodyContent(
    body: @Composable BoxScope.() -> Unit,
    rootCoordinates: MutableState<LayoutCoordinates?>,
) {
    // The callback lambda is remembered so the modifier receives the same instance across
    // recompositions, and it writes the root coordinates after each global positioning pass.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned(
                remember { { coordinates: LayoutCoordinates -> rootCoordinates.value = coordinates } },
            ),
    ) {
        // body runs in the inner Box's BoxScope and fills the width of the outer scope.
        body()
    }
}
