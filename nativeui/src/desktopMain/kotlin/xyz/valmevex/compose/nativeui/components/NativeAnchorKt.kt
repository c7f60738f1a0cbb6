/*
 * Renders a list of anchor links whose highlighted entry follows a scroll position, with an
 * animated background behind the active title and an optional rail bar beside it. A LaunchedEffect
 * works out `state.activeHref` from the scroll targets, unless a user-locked link still applies.
 * Each title section reports its layout coordinates into a shared map. Together with the root
 * box's coordinates, these give the active title's top, height and width in dp. Those metrics are
 * the targets of the animated states that place the background and the rail bar, and the link
 * column's measured height sizes the rail track.
 */
@file:JvmName("NativeAnchorKt")
@file:JvmMultifileClass

package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Every animation in this body uses this easing: the five dp animations at 150 ms and the colour
 * animation at the theme's mid duration.
 */
private val NativeAnchorEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Lays out the anchor links: tracks the active link from the scroll position, measures the
 * active title and animates the rail bar and the title background towards it.
 */
@Composable
private fun NativeAnchorBody(
    state: NativeAnchorState,
    type: NativeAnchorType,
    showRail: Boolean,
    showBackground: Boolean,
    bound: Dp,
    ignoreGap: Boolean,
    internalScrollable: Boolean,
    maxHeight: Dp?,
    links: List<NativeAnchorLinkSpec>,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val tokens = NativeThemeDefaults.semantic.anchor
    val motion = NativeThemeDefaults.motion
    // Flattened in list order and rebuilt only when the `links` instance changes; this order
    // decides the order of targets passed to the resolver.
    val hrefs = remember(links) {
        links.flatMap(::flattenHrefs)
    }
    // It is a LaunchedEffect key, so a density or bound change reruns active-link resolution.
    val boundPx = with(density) { bound.toPx() }
    var rootCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Starts at 0, so the rail track has zero height until the column's first measurement arrives.
    var linkColumnHeightPx by remember { mutableIntStateOf(0) }
    val titleCoordinatesMap = remember { mutableStateMapOf<String, LayoutCoordinates>() }

    // `titleCoordinatesMap.toMap()` is a fresh copy compared by map equality, so the metrics are
    // recomputed when a title's coordinates are added or replaced, not only when the active href
    // changes.
    val titleMetrics = remember(
        state.activeHref,
        rootCoordinates,
        titleCoordinatesMap.toMap(),
        density,
        tokens,
    ) {
        // Null metrics hide the background and the rail bar, and send their animations to 0.dp
        // (21.dp for the rail bar height).
        val root = rootCoordinates?.takeIf { it.isAttached } ?: return@remember null
        val title = state.activeHref
            ?.let { titleCoordinatesMap[it] }
            ?.takeIf { it.isAttached }
            ?: return@remember null

        val titlePosition = root.localPositionOf(title, Offset.Zero)
        // The background starts at the middle of the rail.
        val backgroundStart = with(density) { tokens.railWidth.toPx() / 2.0f }

        // Example at density 1: a title at x=40px, 100px wide, with a 2dp rail gives
        // backgroundStart 1px and width 139dp; the coercion keeps the width from going negative.
        NativeAnchorTitleMetrics(
            top = with(density) { titlePosition.y.toDp() },
            height = with(density) { title.size.height.toDp() },
            width = with(density) {
                (titlePosition.x + title.size.width - backgroundStart).coerceAtLeast(0f).toDp()
            },
        )
    }

    // Remembered without keys, so every title section gets the same lambda instance across
    // recompositions.
    val onTitleCoordinates = remember {
        { href: String, coordinates: LayoutCoordinates ->
            val current = titleCoordinatesMap[href]
            // An attached entry is kept, so for a duplicated href the first attached reporter
            // wins; a detached entry is replaced by the next report.
            if (current == null || !current.isAttached) {
                titleCoordinatesMap[href] = coordinates
            }
            // Makes the lambda's inferred return type Unit regardless of the `if` above.
            Unit
        }
    }

    // Any key change cancels the running effect and starts it again; the target map is copied for
    // the same equality reason as the title map.
    LaunchedEffect(state.scrollSignal, state.targetMap.toMap(), hrefs, boundPx, ignoreGap) {
        // While skipping, `activeHref` keeps whatever value it already had.
        if (state.skipScrollHandling) return@LaunchedEffect
        val lockedHref = state.lockedActiveHref
        val lockedScrollTop = state.lockedActiveScrollTop
        val currentScrollTop = state.scrollState.value
        // A link picked by the user stays active while the scroll position is unchanged.
        if (
            lockedHref != null &&
            lockedScrollTop != null &&
            lockedScrollTop == currentScrollTop &&
            state.targetMap.containsKey(lockedHref)
        ) {
            state.activeHref = lockedHref
            return@LaunchedEffect
        }
        // The lock is dropped once the scroll position moves, for example locked at 300 and now at
        // 320. If the position is equal but the locked href has no target, the lock is kept and
        // resolution falls through.
        if (lockedHref != null && (lockedScrollTop == null || lockedScrollTop != currentScrollTop)) {
            state.lockedActiveHref = null
            state.lockedActiveScrollTop = null
        }
        // Hrefs with no registered target are dropped, and the remaining ones keep their order
        // from `hrefs`.
        val targets = hrefs.mapNotNull { state.targetMap[it] }
        // The previous active href is passed in along with the bound and the gap flag.
        state.activeHref = nativeAnchorResolveActiveHref(
            targets,
            state.activeHref,
            boundPx,
            ignoreGap,
        )
    }

    // The rail appears only for the Rail type and only when `showRail` is also set.
    val showActualRail = type == NativeAnchorType.Rail && showRail
    val linkColumnHeight = with(density) { linkColumnHeightPx.toDp() }

    val backgroundTop by animateDpAsState(
        targetValue = titleMetrics?.top ?: 0.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorBackgroundTop",
    )
    val backgroundHeight by animateDpAsState(
        targetValue = titleMetrics?.height ?: 0.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorBackgroundHeight",
    )
    val backgroundWidth by animateDpAsState(
        targetValue = titleMetrics?.width ?: 0.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorBackgroundWidth",
    )
    val railBarTop by animateDpAsState(
        targetValue = titleMetrics?.top ?: 0.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorRailBarTop",
    )
    // With no metrics, the rail bar height falls back to 21.dp rather than 0.
    val railBarHeight by animateDpAsState(
        targetValue = titleMetrics?.height ?: 21.dp,
        animationSpec = tween(durationMillis = 150, easing = NativeAnchorEasing),
        label = "nativeAnchorRailBarHeight",
    )
    // Fades to transparent when no link is active, using the theme's mid duration instead of the
    // fixed 150 ms.
    val railBarColor by animateColorAsState(
        targetValue = if (state.activeHref != null) tokens.railColorActive else Color.Transparent,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeAnchorEasing),
        label = "nativeAnchorRailBarColor",
    )

    // Drawn inside one Box, so the background emitted first lies beneath the Row of rail and
    // links.
    val body: @Composable BoxScope.() -> Unit = {
        if (showBackground && titleMetrics != null) {
            // The start padding of half the rail width matches `backgroundStart` in the metrics,
            // so the background ends at the title's right edge.
            Box(
                modifier = Modifier
                    .padding(start = tokens.railWidth / 2)
                    .offset(y = backgroundTop)
                    .width(backgroundWidth)
                    .height(backgroundHeight)
                    .background(
                        color = tokens.underlineColor,
                        shape = RoundedCornerShape(tokens.underlineRadius),
                    ),
            )
        }

        Row(modifier = Modifier.fillMaxWidth()) {
            if (showActualRail) {
                Box(
                    modifier = Modifier
                        .width(tokens.railWidth)
                        .height(linkColumnHeight),
                ) {
                    // The track box is always sized to the column height; only the moving bar
                    // depends on the metrics.
                    if (titleMetrics != null) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(y = railBarTop)
                                .width(tokens.railWidth)
                                .height(railBarHeight)
                                .background(
                                    color = railBarColor,
                                    shape = RoundedCornerShape(tokens.railRadius),
                                ),
                        )
                    }
                }
            }

            // Takes the width left after the rail, and its measured height feeds
            // `linkColumnHeightPx`.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .onSizeChanged { linkColumnHeightPx = it.height },
            ) {
                // A link with a null href is never active, and titles get `showBackground` only
                // for the Rail type.
                links.forEach { link ->
                    NativeAnchorTitleSection(
                        state = state,
                        link = link,
                        active = link.href != null && nativeAnchorNormalizeHref(link.href) == state.activeHref,
                        showBackground = showBackground && type == NativeAnchorType.Rail,
                        defaultOffsetTop = 0.dp,
                        onTitleCoordinates = onTitleCoordinates,
                    )
                }
            }
        }
    }

    // A null `maxHeight` leaves the height uncapped.
    val rootModifier = modifier
        .then(maxHeight?.let { Modifier.heightIn(max = it) } ?: Modifier)

    NativeAnchorTextProvider(tokens) {
        // Internal scrolling uses its own remembered scroll state, not `state.scrollState`, and
        // the reported root coordinates are the frame for every title position.
        Box(
            modifier = rootModifier
                .then(if (internalScrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                .onGloballyPositioned { rootCoordinates = it },
            content = body,
        )
    }
}
