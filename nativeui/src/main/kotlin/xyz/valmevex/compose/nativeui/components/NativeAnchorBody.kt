/*
 * Renders an anchor navigation list whose active entry is marked by an animated background and an
 * optional rail bar, and keeps the active entry in step with scroll state. Each title reports its
 * layout coordinates into a map keyed by href. The root reports its own coordinates, and the
 * active title's position relative to the root becomes top, height and width targets for Dp
 * animations. A launched effect watches scroll and target state through snapshotFlow and passes
 * each change to NativeAnchorBodyCollector. The metrics stay null until both the root and the
 * active title are attached.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Same control points as Compose's FastOutSlowInEasing; every animation below uses this curve.
 */
private val NativeAnchorEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
internal fun NativeAnchorBody(state: NativeAnchorState, type: NativeAnchorType, showRail: Boolean, showBackground: Boolean, bound: Dp, ignoreGap: Boolean, internalScrollable: Boolean, maxHeight: Dp?, links: List<NativeAnchorLinkSpec>, modifier: Modifier = Modifier) {
    val density = LocalDensity.current
    val tokens = NativeThemeDefaults.semantic.anchor
    val motion = NativeThemeDefaults.motion
    // Nested links are flattened into one ordered href list, rebuilt only when links changes; the
    // effect below uses it as a key and to order targets.
    val hrefList = remember(links) { links.flatMap { link: NativeAnchorLinkSpec -> link.flattenHrefs() } }
    val boundPx = with(density) { bound.toPx() }
    var rootCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    var linkColumnHeightPx by remember { mutableIntStateOf(0) }
    val titleCoordinatesMap = remember { mutableStateMapOf<String, LayoutCoordinates>() }
    val activeHref = state.activeHref
    val currentRoot = rootCoordinates
    // Copying the state map gives remember a key that compares by content, so metrics are
    // recomputed when a title registers or replaces its coordinates.
    val currentTitleCoordinates = titleCoordinatesMap.toMap()

    // Position and size of the active title inside the root, or null while it is not laid out.
    val titleMetrics = remember(activeHref, currentRoot, currentTitleCoordinates, density, tokens) {
        // Detached coordinates are dropped because localPositionOf needs both sides attached.
        val root = rootCoordinates?.takeIf { coordinates -> coordinates.isAttached }
        val activeTitle = state.activeHref?.let { titleCoordinatesMap[it] }?.takeIf { coordinates -> coordinates.isAttached }

        val pos = if (root != null && activeTitle != null) {
            // Any failure here yields a null position, which makes the whole metrics value null.
            try {
                root.localPositionOf(activeTitle, Offset.Zero)
            } catch (e: Throwable) {
                null
            }
        } else null

        if (root == null || activeTitle == null || pos == null) {
            null
        } else {
            // The background starts at the middle of the rail.
            val pillY = with(density) { tokens.railWidth.toPx() } / 2f
            // Worked example: a title at x = 12px, 100px wide, with a 2px rail gives a width of 12
            // + 100 - 1 = 111px; coerceAtLeast keeps it from going negative.
            NativeAnchorTitleMetrics(
                top = with(density) { pos.y.toDp() },
                height = with(density) { activeTitle.size.height.toDp() },
                width = with(density) { (pos.x + activeTitle.size.width - pillY).coerceAtLeast(0f).toDp() }
            )
        }
    }

    // Remembered once so every title gets the same lambda; writing into the state map triggers
    // recomposition and fresh metrics.
    val onTitleCoordinates = remember {
        { href: String, coordinates: LayoutCoordinates ->
            titleCoordinatesMap[href] = coordinates
        }
    }

    // Restarts when state, hrefs, bound or ignoreGap change. snapshotFlow emits only when the
    // built value differs from the last one. Targets follow href order, and hrefs without a target
    // are skipped.
    LaunchedEffect(state, hrefList, boundPx, ignoreGap) {
        snapshotFlow {
            NativeAnchorResolveSnapshot(
                state.scrollSignal,
                hrefList.mapNotNull { state.targetMap[it] },
                state.skipScrollHandling,
                state.lockedActiveHref,
                state.lockedActiveScrollTop
            )
        }.collect(NativeAnchorBodyCollector(state, boundPx, ignoreGap))
    }

    // The rail is drawn only for the Rail type and only when showRail is set.
    val showActualRail = type == NativeAnchorType.Rail && showRail
    val linkColumnHeight = with(density) { linkColumnHeightPx.toDp() }

    val animatedBackgroundTop = animateDpAsState(
        targetValue = titleMetrics?.top ?: 0.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorBackgroundTop"
    )

    val animatedBackgroundHeight = animateDpAsState(
        targetValue = titleMetrics?.height ?: 0.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorBackgroundHeight"
    )

    val animatedBackgroundWidth = animateDpAsState(
        targetValue = titleMetrics?.width ?: 0.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorBackgroundWidth"
    )

    val animatedRailBarTop = animateDpAsState(
        targetValue = titleMetrics?.top ?: 0.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorRailBarTop"
    )

    // Unlike the other sizes, this falls back to 21.dp rather than 0 when nothing is active.
    val animatedRailBarHeight = animateDpAsState(
        targetValue = titleMetrics?.height ?: 21.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorRailBarHeight"
    )

    // Fades the rail bar to transparent when there is no active href, using the theme's mid
    // duration rather than the fixed 150 ms.
    val animatedRailBarColor = animateColorAsState(
        targetValue = if (state.activeHref != null) tokens.railColorActive else Color.Transparent,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeAnchorEasing),
        label = "nativeAnchorRailBarColor"
    )

    // Passed as State so the content always reads the latest rail width.
    val currentRailWidth = rememberUpdatedState(tokens.railWidth)

    val body: @Composable BoxScope.() -> Unit = {
        NativeAnchorBodyContent(
            showActualRail, showBackground, titleMetrics, tokens, animatedBackgroundTop, animatedBackgroundWidth,
            animatedBackgroundHeight, linkColumnHeight, animatedRailBarTop, currentRailWidth, animatedRailBarHeight,
            animatedRailBarColor, { linkColumnHeightPx = it }, links, state, type, onTitleCoordinates
        )
    }

    // The height is capped only when maxHeight is given.
    val rootModifier = modifier.then(if (maxHeight != null) Modifier.heightIn(max = maxHeight) else Modifier)

    NativeAnchorTextProvider(tokens) {
        // The root's coordinates callback fills rootCoordinates, which titleMetrics needs before
        // it can yield any value.
        NativeAnchorBodyRoot(internalScrollable, rootModifier, body) { rootCoordinates = it }
    }
}
