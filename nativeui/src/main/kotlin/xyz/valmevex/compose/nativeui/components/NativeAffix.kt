/*
 * Pins a block to the top or bottom of a scrolling viewport once scrolling brings it within a
 * trigger distance of that edge. While unpinned, the layout callback and the first effect record
 * the block's natural place as metrics. resolve turns those metrics and the scroll offset into an
 * edge and a vertical offset. The second effect then records the scroll at which an edge engaged,
 * which resolve uses to keep it engaged. Fixed mode moves the content into a Popup placed in
 * window pixels, and Absolute mode shifts it in place with layoutByAffix.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt

@Composable
public fun NativeAffix(
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
    top: Dp? = null,
    bottom: Dp? = null,
    triggerTop: Dp? = null,
    triggerBottom: Dp? = null,
    position: NativeAffixPosition = NativeAffixPosition.Fixed,
    content: @Composable BoxScope.() -> Unit,
) {
    val density = LocalDensity.current
    val viewportBounds = LocalNativeLazyViewportBounds.current
    // Reading the value here makes it a key of the first effect, so a change in it triggers a
    // fresh measurement.
    val scrollSignal = LocalNativeLazyScrollSignal.current.value
    // Stays null until a layout pass happens with known viewport bounds; until then resolve is
    // skipped and the state falls back to edge None.
    var metrics by remember { mutableStateOf<NativeAffixMetrics?>(null) }
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    var activationTopScroll by remember { mutableStateOf<Float?>(null) }
    var activationBottomScroll by remember { mutableStateOf<Float?>(null) }
    var activeEdge by remember { mutableStateOf(NativeAffixEdge.None) }
    // Movable content lets the same content move between the in-place Box and the Popup while
    // keeping its composition state; a new content lambda creates a new instance.
    val content = remember(content) {
        movableContentOf<Modifier> { sizeModifier ->
            Box(modifier = sizeModifier, contentAlignment = Alignment.TopStart, content = content)
        }
    }
    // The pinned distance falls back to the trigger distance, then to zero; for example, giving
    // only triggerTop = 16.dp pins at 16dp.
    val resolvedTopPx = remember(top, triggerTop, density) {
        with(density) { (top ?: triggerTop ?: 0.dp).toPx() }
    }
    val resolvedBottomPx = remember(bottom, triggerBottom, density) {
        with(density) { (bottom ?: triggerBottom ?: 0.dp).toPx() }
    }
    // Null when both top and triggerTop are null, which turns off the top trigger in resolve; the
    // bottom pair works the same way.
    val triggerTopPx = remember(triggerTop, top, density) {
        with(density) { (triggerTop ?: top)?.toPx() }
    }
    val triggerBottomPx = remember(triggerBottom, bottom, density) {
        with(density) { (triggerBottom ?: bottom)?.toPx() }
    }
    val resolved = remember(
        metrics,
        scrollState.value,
        triggerTopPx,
        triggerBottomPx,
        resolvedTopPx,
        resolvedBottomPx,
        activeEdge,
        activationTopScroll,
        activationBottomScroll,
        position,
    ) {
        metrics?.resolve(
            scrollTop = scrollState.value.toFloat(),
            triggerTopPx = triggerTopPx,
            triggerBottomPx = triggerBottomPx,
            resolvedTopPx = resolvedTopPx,
            resolvedBottomPx = resolvedBottomPx,
            activeEdge = activeEdge,
            activationTopScroll = activationTopScroll,
            activationBottomScroll = activationBottomScroll,
        ) ?: NativeAffixResolvedState(NativeAffixEdge.None, 0f)
    }
    val isFixedActive = position == NativeAffixPosition.Fixed && resolved.edge != NativeAffixEdge.None
    val isActive = resolved.edge != NativeAffixEdge.None

    // Re-measures on viewport, signal or scroll changes, but only while unpinned, because a pinned
    // block is offset, collapsed or emptied and its bounds no longer show its natural place.
    LaunchedEffect(viewportBounds, scrollSignal, scrollState.value, isActive) {
        if (isActive) return@LaunchedEffect
        val currentCoordinates = coordinates
        if (currentCoordinates != null && currentCoordinates.isAttached) {
            metrics = currentCoordinates.toNativeAffixMetrics(
                viewportBounds = viewportBounds,
                scrollTop = scrollState.value,
            )
        }
    }

    // Remembers the scroll offset at which the affix engaged so it stays affixed until scrolled back past it.
    LaunchedEffect(
        resolved.edge,
        metrics,
        scrollState.value,
        triggerTopPx,
        triggerBottomPx,
    ) {
        val currentMetrics = metrics ?: return@LaunchedEffect
        val scrollTop = scrollState.value.toFloat()
        // Both values are positions relative to the viewport top at the current scroll.
        val naturalTop = currentMetrics.naturalTop - scrollTop
        val naturalBottom = currentMetrics.naturalTop + currentMetrics.height - scrollTop
        val pxToBottom = currentMetrics.viewportHeight - naturalBottom

        when (resolved.edge) {
            NativeAffixEdge.Top -> {
                if (activeEdge != NativeAffixEdge.Top) {
                    // This is the scroll at which the block's top would equal the trigger. For
                    // example, with trigger 50 and the top at 40 at scroll 300, it gives 300 - (50
                    // - 40) = 290.
                    activationTopScroll = triggerTopPx?.let { trigger ->
                        scrollTop - (trigger - naturalTop)
                    }
                    activationBottomScroll = null
                }
            }

            NativeAffixEdge.Bottom -> {
                if (activeEdge != NativeAffixEdge.Bottom) {
                    // pxToBottom grows one-for-one with scroll, so this is the scroll at which
                    // pxToBottom would equal the trigger.
                    activationBottomScroll = triggerBottomPx?.let { trigger ->
                        scrollTop + trigger - pxToBottom
                    }
                    activationTopScroll = null
                }
            }

            NativeAffixEdge.None -> {
                activationTopScroll = null
                activationBottomScroll = null
            }
        }
        // Runs last, so the branches above compare against the edge from the previous pass and
        // record the activation scroll only when an edge newly engages.
        activeEdge = resolved.edge
    }

    Box(
        modifier = modifier.onGloballyPositioned { layoutCoordinates ->
            coordinates = layoutCoordinates
            // When active, the bounds are left alone for the same reason as in the first effect.
            if (!isActive) {
                metrics = layoutCoordinates.toNativeAffixMetrics(
                    viewportBounds = viewportBounds,
                    scrollTop = scrollState.value,
                )
            }
        },
        contentAlignment = Alignment.TopStart,
    ) {
        when {
            // While pinned in Fixed mode the content lives only in the Popup, so this Box renders
            // nothing.
            isFixedActive -> Unit
            position == NativeAffixPosition.Absolute -> {
                // zIndex 1 while pinned draws the shifted content above its siblings.
                content(
                    Modifier
                        .layoutByAffix(resolved.offsetY, isActive)
                        .zIndex(if (isActive) 1f else 0f),
                )
            }

            else -> {
                content(Modifier)
            }
        }
    }

    if (isFixedActive) {
        val currentMetrics = metrics
        if (currentMetrics != null) {
            // The popup gets the measured width because the content no longer takes its width from
            // this Box.
            val popupContentWidth = with(density) { currentMetrics.width.toDp() }
            // The y values passed are the viewport top plus the top distance and the viewport
            // bottom minus the bottom distance, in window pixels.
            Popup(
                popupPositionProvider = NativeAffixFixedPositionProvider(
                    currentMetrics.windowLeft.roundToInt(),
                    resolved.edge,
                    (currentMetrics.viewportTop + resolvedTopPx).roundToInt(),
                    (currentMetrics.viewportTop + currentMetrics.viewportHeight - resolvedBottomPx).roundToInt(),
                ),
                properties = PopupProperties(
                    focusable = false,
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false,
                    clippingEnabled = false,
                ),
            ) {
                content(
                    Modifier.width(popupContentWidth),
                )
            }
        }
    }
}

/**
 * naturalTop is the offset within the scrolled content and does not change with scroll. For
 * example, a window top of 500, a viewport top of 100 and a scroll of 200 give 600.
 */
private fun LayoutCoordinates.toNativeAffixMetrics(
    viewportBounds: Rect?,
    scrollTop: Int,
): NativeAffixMetrics? {
    val viewport = viewportBounds ?: return null
    val bounds = boundsInWindow()
    return NativeAffixMetrics(
        naturalTop = bounds.top - viewport.top + scrollTop,
        windowLeft = bounds.left,
        width = bounds.width,
        height = bounds.height,
        viewportTop = viewport.top,
        viewportHeight = viewport.height,
    )
}

/**
 * An edge that is already engaged is checked first and holds while scrolling stays past its
 * activation point. After that the fresh triggers are tested, top before bottom.
 */
private fun NativeAffixMetrics.resolve(
    scrollTop: Float,
    triggerTopPx: Float?,
    triggerBottomPx: Float?,
    resolvedTopPx: Float,
    resolvedBottomPx: Float,
    activeEdge: NativeAffixEdge,
    activationTopScroll: Float?,
    activationBottomScroll: Float?,
): NativeAffixResolvedState {
    val naturalBottom = naturalTop + height
    val currentTop = naturalTop - scrollTop
    val currentBottom = naturalBottom - scrollTop
    val pxToBottom = viewportHeight - currentBottom
    if (
        activeEdge == NativeAffixEdge.Top &&
        activationTopScroll != null &&
        scrollTop >= activationTopScroll
    ) {
        // The offset moves the block from its laid-out place to resolvedTopPx below the viewport
        // top. For example, scroll 620, naturalTop 600 and resolvedTop 16 give 36, and a viewport
        // y of -20 + 36 = 16.
        return NativeAffixResolvedState(
            edge = NativeAffixEdge.Top,
            offsetY = scrollTop + resolvedTopPx - naturalTop,
        )
    }
    if (
        activeEdge == NativeAffixEdge.Bottom &&
        activationBottomScroll != null &&
        scrollTop <= activationBottomScroll
    ) {
        // This offset works the same way for the bottom edge: the block's bottom lands at
        // resolvedBottomPx above the viewport bottom.
        return NativeAffixResolvedState(
            edge = NativeAffixEdge.Bottom,
            offsetY = scrollTop + viewportHeight - resolvedBottomPx - naturalBottom,
        )
    }
    // At or above the trigger line counts as reached, so an equal value engages the edge.
    if (triggerTopPx != null && currentTop <= triggerTopPx) {
        return NativeAffixResolvedState(
            edge = NativeAffixEdge.Top,
            offsetY = scrollTop + resolvedTopPx - naturalTop,
        )
    }
    if (triggerBottomPx != null && pxToBottom <= triggerBottomPx) {
        return NativeAffixResolvedState(
            edge = NativeAffixEdge.Bottom,
            offsetY = scrollTop + viewportHeight - resolvedBottomPx - naturalBottom,
        )
    }
    return NativeAffixResolvedState(
        edge = NativeAffixEdge.None,
        offsetY = 0f,
    )
}

/**
 * When collapse is true, the element reports only the minimum size, so the parent stops reserving
 * the block's space. It is still placed at the offset.
 */
private fun Modifier.layoutByAffix(offsetY: Float, collapse: Boolean): Modifier = this then Modifier.layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    layout(
        if (collapse) constraints.minWidth else placeable.width,
        if (collapse) constraints.minHeight else placeable.height,
    ) {
        placeable.placeRelative(0, offsetY.roundToInt())
    }
}
