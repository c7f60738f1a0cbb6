/*
 * Renders a list of anchor links that scroll to matching targets, and marks the active link with
 * an animated rail bar and an optional background. NativeAnchorTarget wraps content and registers
 * a provider for its root-relative top with each anchor state in LocalNativeAnchorStates.
 * NativeAnchor adds its own state to that list for the body it composes, binds an optional
 * controller and can wrap the body in NativeAffix. NativeAnchorBody records where each link title
 * was laid out and looks up the title for scrollState.activeHref. It animates the rail and
 * background toward that title, and clicking a title asks the state to scroll to its href.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Registers this target under its href with every anchor state in scope, so those states can ask
 * where the target currently sits.
 */
@Composable
fun NativeAnchorTarget(
    id: String,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val states = LocalNativeAnchorStates.current
    // removePrefix strips a single "#", so "intro" and "#intro" both become "#intro", while
    // "##intro" stays "##intro".
    val normalizedHref = "#${id.removePrefix("#")}"
    var targetCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // The provider object is remembered once and reads targetCoordinates only when called, so it
    // sees the latest layout without being recreated. It returns null before the first layout and
    // clamps a negative root y to 0.
    val provider = remember {
        object : NativeAnchorTargetCoordinateProvider {
            override fun currentTargetOffsetPx(): Float? {
                val coordinates = targetCoordinates ?: return null
                return coordinates
                    .positionInRoot()
                    .y
                    .coerceAtLeast(0f)
            }
        }
    }

    // Every enclosing anchor learns about this target; the effect below removes it again.
    SideEffect {
        // SideEffect runs after every successful composition, so the same provider object is
        // registered again under the current href each time.
        states.forEach { it.registerTargetProvider(href = normalizedHref, provider = provider) }
    }

    // The onDispose lambda captures the states list and href from the composition that created the
    // effect. When either key changes, the old href is removed from the old states, and the
    // SideEffect above registers the new one.
    DisposableEffect(states, normalizedHref) {
        onDispose {
            states.forEach { it.unregisterTargetProvider(normalizedHref) }
        }
    }

    Box(
        modifier = modifier
            .onGloballyPositioned {
                // targetCoordinates is read only inside the provider and never during composition,
                // so this write on every layout pass does not recompose the target.
                targetCoordinates = it
            },
        content = content,
    )
}

/**
 * In the affixed branch the modifier goes to NativeAffix; otherwise it goes straight to the body.
 */
@Composable
fun NativeAnchor(
    state: NativeAnchorState,
    modifier: Modifier = Modifier,
    type: NativeAnchorType,
    showRail: Boolean,
    showBackground: Boolean,
    fraction: Float,
    ignoreGap: Boolean,
    internalScrollable: Boolean,
    maxHeight: Dp?,
    affix: Boolean,
    top: Dp?,
    bottom: Dp?,
    triggerTop: Dp?,
    triggerBottom: Dp?,
    position: NativeAffixPosition,
    controller: NativeAnchorController? = null,
    links: List<NativeAnchorLinkInfo>,
) {
    // Provided to descendants only in the affixed branch, together with the state's viewport
    // bounds.
    val lazyScrollSignalHolder = remember { NativeLazyScrollSignalHolder() }
    val parentStates = LocalNativeAnchorStates.current

    NativeAnchorControllerBinding(controller, state)

    // A new list is built on every composition, but List equality is structural. Effects in
    // targets that are keyed on this list restart only when its contents change.
    CompositionLocalProvider(LocalNativeAnchorStates provides parentStates + state) {
        if (affix) {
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
                    NativeAnchorBody(
                        scrollState = state,
                        type = type,
                        showRail = showRail,
                        showBackground = showBackground,
                        fraction = fraction,
                        ignoreGap = ignoreGap,
                        internalScrollable = internalScrollable,
                        maxHeight = maxHeight,
                        allLinks = links,
                    )
                }
            }
        } else {
            NativeAnchorBody(
                scrollState = state,
                type = type,
                showRail = showRail,
                showBackground = showBackground,
                fraction = fraction,
                ignoreGap = ignoreGap,
                internalScrollable = internalScrollable,
                maxHeight = maxHeight,
                allLinks = links,
                modifier = modifier,
            )
        }
    }
}

/**
 * While this binding is composed, the controller's scroll action scrolls through this state with
 * updateTargetedHref set to false, whereas title clicks pass true. The coroutine scope is tied to
 * this composition. If the controller changes, onDispose clears the action on the old controller,
 * because the closure captured that one.
 */
@Composable
internal fun NativeAnchorControllerBinding(
    controller: NativeAnchorController?,
    state: NativeAnchorState,
) {
    val scope = rememberCoroutineScope()

    DisposableEffect(controller, state, scope) {
        controller?.setScrollToAction { href ->
            state.scrollToAnchorHref(
                scope = scope,
                href = href,
                updateTargetedHref = false,
            )
        }
        onDispose {
            controller?.setScrollToAction(null)
        }
    }
}

/**
 * Draws the link list plus the rail and background that follow the active link. All positions are
 * measured in the coordinate space of this body's root Box.
 */
@Composable
private fun NativeAnchorBody(
    scrollState: NativeAnchorState,
    type: NativeAnchorType,
    showRail: Boolean,
    showBackground: Boolean,
    fraction: Float,
    ignoreGap: Boolean,
    internalScrollable: Boolean,
    maxHeight: Dp?,
    allLinks: List<NativeAnchorLinkInfo>,
    modifier: Modifier = Modifier,
) {
    val theme = xyz.valmevex.compose.nativeui.theme.NativeUITheme.extended
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    var rootCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Set from the column's measured height; it sizes the rail track so the track spans the link
    // list.
    var linkColumnHeightPx by remember { mutableIntStateOf(0) }
    // Entries are added or replaced as titles are positioned, and dropped once their href is no
    // longer in the links list. Links that share an href keep whichever title was positioned last.
    val titleCoordinatesMap = remember { mutableStateMapOf<String, LayoutCoordinates>() }
    SideEffect {
        val hrefs = allLinks.map { it.href }.toSet()
        // Drops entries for hrefs that are gone: if the links change from #a,#b to #a, the entry
        // for #b is removed after that composition.
        titleCoordinatesMap.keys.retainAll(hrefs)
    }
    // The map is itself remembered, so this lambda stays the same instance across recompositions.
    val onTitlePositioned = remember(titleCoordinatesMap) {
        { href: String, coordinates: LayoutCoordinates ->
            titleCoordinatesMap[href] = coordinates
        }
    }

    // Position of the active link title relative to the body root.
    val activeCoordinates = scrollState.activeHref?.let { titleCoordinatesMap[it] }
    val root = rootCoordinates
    // Both coordinates must be attached before localPositionOf can map the title's origin into
    // root space. Example: a title at y 48 px at density 2 gives a target of 24.dp for the
    // background and rail top.
    val activeTopPx = if (
        activeCoordinates != null &&
        root != null &&
        activeCoordinates.isAttached &&
        root.isAttached
    ) {
        root.localPositionOf(activeCoordinates, Offset.Zero).y.coerceAtLeast(0f)
    } else {
        // With no active href, or no positioned title for it, the top target is 0 and the size
        // targets below are 0. The highlight then shrinks away at the top.
        0f
    }

    // Each animation snaps when the theme disables animations and tweens otherwise. The rail top
    // and height use the long rail duration; the background and the rail colour use the background
    // duration.
    val backgroundTop by animateDpAsState(
        targetValue = with(density) { activeTopPx.toDp() },
        animationSpec = if (theme.animationsDisabled) {
            snap()
        } else {
            tween(NativeAnchorBackgroundAnimationMs)
        },
        label = "NativeAnchorTop",
    )
    val backgroundHeight by animateDpAsState(
        targetValue = if (activeCoordinates == null) {
            0.dp
        } else {
            with(density) { activeCoordinates.size.height.toDp() }
        },
        animationSpec = if (theme.animationsDisabled) {
            snap()
        } else {
            tween(NativeAnchorBackgroundAnimationMs)
        },
        label = "NativeAnchorHeight",
    )
    val backgroundWidth by animateDpAsState(
        targetValue = if (activeCoordinates == null) {
            0.dp
        } else {
            with(density) { activeCoordinates.size.width.toDp() }
        },
        animationSpec = if (theme.animationsDisabled) {
            snap()
        } else {
            tween(NativeAnchorBackgroundAnimationMs)
        },
        label = "NativeAnchorLength",
    )
    val railBarTop by animateDpAsState(
        targetValue = with(density) { activeTopPx.toDp() },
        animationSpec = if (theme.animationsDisabled) {
            snap()
        } else {
            tween(NativeAnchorLongRailAnimationMs)
        },
        label = "NativeAnchorRailTop",
    )
    val railBarHeight by animateDpAsState(
        targetValue = if (activeCoordinates == null) {
            0.dp
        } else {
            with(density) { activeCoordinates.size.height.toDp() }
        },
        animationSpec = if (theme.animationsDisabled) {
            snap()
        } else {
            tween(NativeAnchorLongRailAnimationMs)
        },
        label = "NativeAnchorRailHeight",
    )
    val railBarColor by animateColorAsState(
        targetValue = if (activeCoordinates == null) {
            Color.Transparent
        } else {
            theme.color.backgroundNeutralEmphasis
        },
        animationSpec = if (theme.animationsDisabled) {
            snap()
        } else {
            tween(NativeAnchorBackgroundAnimationMs)
        },
        label = "NativeAnchorRailColor",
    )

    Box(
        modifier = modifier
            .onGloballyPositioned { rootCoordinates = it },
    ) {
        // The background is drawn only for the RIGHT type with showBackground set. The animated
        // values are read inside drawBehind, so their changes trigger a redraw without a
        // recomposition.
        if (type == NativeAnchorType.RIGHT && showBackground) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .drawBehind {
                        val backgroundHeightPx = with(density) { backgroundHeight.toPx() }
                        val backgroundWidthPx = with(density) { backgroundWidth.toPx() }
                        val backgroundTopPx = with(density) { backgroundTop.toPx() }.coerceAtLeast(0f)
                        val cornerSize = with(density) { NativeAnchorBackgroundCorner.toPx() }
                        // Skips drawing while either size is zero, for example before any link is
                        // active or after the highlight has animated down to 0.
                        if (backgroundHeightPx <= 0f || backgroundWidthPx <= 0f) {
                            return@drawBehind
                        }
                        // Right-aligned: in a 200 px wide body with a 120 px wide active title,
                        // the rectangle starts at x = 80.
                        drawRoundRect(
                            color = theme.color.backgroundNeutralSubtle,
                            topLeft = Offset(size.width - backgroundWidthPx, backgroundTopPx),
                            size = Size(
                                width = backgroundWidthPx,
                                height = backgroundHeightPx,
                            ),
                            cornerRadius = CornerRadius(
                                x = cornerSize,
                                y = cornerSize,
                            ),
                        )
                    },
            )
        }

        // The track and the moving bar are both 2 dp wide and sit at the top-left of the Box. The
        // bar is shifted down by the animated offset, so it overlays the track beside the active
        // title.
        if (showRail) {
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .height(with(density) { linkColumnHeightPx.toDp() })
                    .background(theme.color.backgroundNeutralSubtle),
            )
            Box(
                modifier = Modifier
                    .offset(y = railBarTop)
                    .width(2.dp)
                    .height(railBarHeight)
                    .background(railBarColor),
            )
        }

        // The column scrolls and caps its height only when internalScrollable is set and maxHeight
        // is non-null; otherwise it takes the full height of its content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (internalScrollable && maxHeight != null) {
                        Modifier
                            .heightIn(max = maxHeight)
                            .verticalScroll(rememberScrollState())
                    } else {
                        Modifier
                    },
                )
                .onGloballyPositioned { linkColumnHeightPx = it.size.height },
            verticalArrangement = Arrangement.spacedBy(if (ignoreGap) 0.dp else NativeAnchorColumnSpacing),
        ) {
            // Each title reports its layout under its href. Titles that share an href share one
            // map entry, so only the last one positioned can be highlighted.
            allLinks.forEach { link ->
                BasicText(
                    text = link.title,
                    modifier = Modifier
                        .onGloballyPositioned { onTitlePositioned(link.href, it) }
                        .clickable {
                            // The click passes updateTargetedHref = true, unlike scrolls started
                            // through the controller.
                            scrollState.scrollToAnchorHref(
                                scope = scope,
                                href = link.href,
                                updateTargetedHref = true,
                            )
                        },
                )
            }
        }
    }
}
