/*
 * Draws a horizontal line-style tab strip: tab labels in a row, an animated 2dp indicator line on
 * the selected tab, optional close and add buttons, and a 1dp border line when not in bar style.
 * Each tab writes its left offset and width into the `tracks` state map when laid out. The
 * indicator target and the auto-scroll that brings the selected tab into view are both computed
 * from that map. Selection requests go through `rememberTabChangeRequester`, fired by click or by
 * hover depending on `trigger`. A new `indicatorVersion` clears the tracks and hover and collapses
 * the indicator to zero width for one frame, so the indicator grows back in.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Easing shared by the indicator position and width animations and by the label color animation.
 */
private val NaiveTabsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Bar style is checked first, so the size-specific values 9, 11 and 13dp only apply to the plain
 * line style. Small maps to 6dp with bar style and 9dp without.
 */
private fun lineTabVerticalPadding(
    size: NativeTabsSize,
    barStyle: Boolean,
) = when {
    barStyle && size == NativeTabsSize.Small -> 6.dp
    barStyle -> 8.dp
    size == NativeTabsSize.Small -> 9.dp
    size == NativeTabsSize.Medium -> 11.dp
    else -> 13.dp
}

/**
 * 41dp only for Small in bar style, 50dp in every other case. The same height is used for the
 * padding spacers inside the row.
 */
private fun lineTabsNavHeight(
    size: NativeTabsSize,
    barStyle: Boolean,
) = if (barStyle && size == NativeTabsSize.Small) 41.dp else 50.dp

/**
 * `fullWidth` wins over `justifyContent`. A null or any other justify value falls back to a fixed
 * gap that also separates the padding spacers and the add button from the tabs.
 */
private fun horizontalTabArrangement(
    fullWidth: Boolean,
    justifyContent: NativeTabsJustifyContent?,
    spacing: Dp,
): Arrangement.Horizontal = when {
    fullWidth -> Arrangement.SpaceBetween
    justifyContent == NativeTabsJustifyContent.SpaceBetween -> Arrangement.SpaceBetween
    justifyContent == NativeTabsJustifyContent.SpaceAround -> Arrangement.SpaceAround
    justifyContent == NativeTabsJustifyContent.Center -> Arrangement.Center
    else -> Arrangement.spacedBy(spacing)
}

/**
 * `items`, `selectedIndex` and `disabledIndices` are index-aligned. A `selectedIndex` outside
 * `items.indices` leaves the indicator at zero width and skips auto-scroll. A disabled selected
 * tab still gets an indicator, drawn in the disabled text color.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun LineTabs(
    items: List<String>,
    selectedIndex: Int,
    onSelectedChange: (Int) -> Unit,
    modifier: Modifier,
    size: NativeTabsSize,
    position: NativeTabsPosition,
    disabledIndices: Set<Int>,
    fullWidth: Boolean,
    justifyContent: NativeTabsJustifyContent?,
    trigger: NativeTabsTrigger,
    beforeChange: (suspend (from: Int, to: Int) -> Boolean)?,
    indicatorVersion: Int,
    addable: Boolean,
    addableDisabled: Boolean,
    onAdd: (() -> Unit)?,
    closable: Boolean,
    closableIndices: Set<Int>?,
    onClose: ((Int) -> Unit)?,
    barStyle: Boolean,
    barWidth: Dp?,
    tabsPadding: Dp,
    tabModifier: Modifier,
    addTabModifier: Modifier,
    tabContent: (@Composable (index: Int, label: String, active: Boolean, disabled: Boolean) -> Unit)?,
) {
    val palette = NativeThemeDefaults.palette
    val motion = NativeThemeDefaults.motion
    val tabsTokens = NativeThemeDefaults.semantic.tabs
    val metrics = tabsMetrics(size)
    val density = LocalDensity.current
    // Maps tab index to its left offset and width in pixels within the row content. It is
    // recreated when `items` or `indicatorVersion` changes, so old geometry is not reused. It is
    // filled by `onGloballyPositioned`, so an entry is missing until that tab has been laid out.
    val tracks = remember(items, indicatorVersion) { mutableStateMapOf<Int, NativeTabTrack>() }
    val requestChange = rememberTabChangeRequester(selectedIndex, items, disabledIndices, beforeChange, onSelectedChange)
    val scrollState = rememberScrollState()
    // Width of the visible row from `onSizeChanged`. It stays 0 until the first layout, which the
    // auto-scroll effect treats as not ready.
    var viewportWidthPx by remember { mutableStateOf(0f) }
    var hovered by remember { mutableStateOf<Int?>(null) }
    // Keyed to `indicatorVersion`, so each new version starts as true again. True forces the width
    // animation target to 0, including on first composition.
    var animateIndicatorToZero by remember(indicatorVersion) { mutableStateOf(true) }
    // True when the row is full width or justified. In that case it does not scroll, shows no
    // shadows, adds no padding spacers and skips auto-scroll.
    val contentAlignedLeft = fullWidth || justifyContent != null
    // Example: maxValue 120 with value 120 shows only the start shadow, and value 0 shows only the
    // end shadow.
    val showStartShadow = !contentAlignedLeft && scrollState.value > 0
    val showEndShadow = !contentAlignedLeft &&
        scrollState.maxValue > 0 &&
        scrollState.value < scrollState.maxValue

    // Clears hover and holds the indicator at zero width for one frame, then releases it so the
    // width animates from 0 to the tab width.
    LaunchedEffect(indicatorVersion) {
        hovered = null
        animateIndicatorToZero = true
        // The frame wait lets `animateFloatAsState` observe the 0 target before it switches back
        // to the real width.
        withFrameNanos { Unit }
        animateIndicatorToZero = false
    }
    // Scrolls the selected tab into view when the selection, items or viewport width change. It
    // exits early for an out-of-range index, an unmeasured viewport or a non-scrolling layout.
    LaunchedEffect(selectedIndex, items, viewportWidthPx) {
        if (selectedIndex !in items.indices || viewportWidthPx <= 0f || contentAlignedLeft) return@LaunchedEffect
        // 选中项可能尚未测量，最多等待三帧
        var track = tracks[selectedIndex]
        // Each pass waits a frame only while the track is still missing. If no track appears after
        // three frames, the effect returns without scrolling.
        repeat(3) {
            if (track == null) {
                withFrameNanos { Unit }
                track = tracks[selectedIndex]
            }
        }
        val targetTrack = track ?: return@LaunchedEffect
        val scroll = scrollState.value.toFloat()
        // Margin in pixels kept between the tab edge and the viewport edge. Example: scroll 100,
        // viewport 300, tab at 380 with width 60 gives right edge 440 > 392, so target is 440 −
        // 300 + 8 = 148. A tab at 50 is < 108, so target is 42.
        val padding = 8f
        val tabLeft = targetTrack.left
        val tabRight = targetTrack.left + targetTrack.width
        val target = when {
            tabLeft < scroll + padding -> max(tabLeft - padding, 0f)
            tabRight > scroll + viewportWidthPx - padding -> max(tabRight - viewportWidthPx + padding, 0f)
            else -> return@LaunchedEffect
        }
        // Clamped because the margin can push the target past the scrollable range at the end.
        scrollState.animateScrollTo(min(target.toInt(), scrollState.maxValue))
    }

    // An unmeasured selection falls back to left 0 and width 0, so the indicator target collapses.
    val selectedTrack = tracks[selectedIndex] ?: NativeTabTrack(0f, 0f)
    val selectedDisabled = selectedIndex in disabledIndices
    // With tabs placed at Bottom, the indicator and the border line move to the top edge. Every
    // other position keeps them at the bottom edge.
    val targetIndicatorAtTop = position == NativeTabsPosition.Bottom
    val barWidthPx = barWidth?.let { with(density) { it.toPx() } }
    // `barWidth` narrows the indicator only when the tab is at least that wide, and the two
    // branches below keep it centered. Example: tab left 100, width 80, bar 24px gives width 24
    // and left 100 + 28 = 128. Narrower tabs keep their full width.
    val targetIndicatorWidth = if (barWidthPx != null && selectedTrack.width >= barWidthPx) {
        barWidthPx
    } else {
        selectedTrack.width
    }
    val targetIndicatorLeft = if (barWidthPx != null && selectedTrack.width >= barWidthPx) {
        selectedTrack.left + (selectedTrack.width - barWidthPx) / 2f
    } else {
        selectedTrack.left
    }
    val animatedIndicatorLeft by animateFloatAsState(
        targetValue = targetIndicatorLeft,
        animationSpec = tween(durationMillis = 200, easing = NaiveTabsEasing),
        label = "lineTabSelectedLeft",
    )
    // While `animateIndicatorToZero` is true the width heads to 0. Otherwise it heads to the
    // computed indicator width.
    val animatedIndicatorWidth by animateFloatAsState(
        targetValue = if (animateIndicatorToZero) 0f else targetIndicatorWidth,
        animationSpec = tween(durationMillis = 200, easing = NaiveTabsEasing),
        label = "lineTabSelectedWidth",
    )

    // Clipping keeps the indicator and shadows inside the strip. Pointer exit from the whole strip
    // clears the hover highlight.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(lineTabsNavHeight(size, barStyle))
            .clipToBounds()
            .onPointerEvent(PointerEventType.Exit) {
                hovered = null
            },
    ) {
        if (!barStyle) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(palette.border)
                    .align(if (targetIndicatorAtTop) Alignment.TopStart else Alignment.BottomStart),
            )
        }
        // Not drawn at zero width. Tracks are in the row's unscrolled content coordinates, but the
        // indicator is a sibling outside the scroll, so the offset subtracts `scrollState.value`.
        if (animatedIndicatorWidth > 0f) {
            Box(
                modifier = Modifier
                    .align(if (targetIndicatorAtTop) Alignment.TopStart else Alignment.BottomStart)
                    .offset(x = with(density) { (animatedIndicatorLeft - scrollState.value).toDp() })
                    .width(with(density) { animatedIndicatorWidth.toDp() })
                    .height(2.dp)
                    .background(
                        color = if (selectedDisabled) palette.textDisabled else tabsTokens.lineSelectedIndicator,
                        shape = RoundedCornerShape(if (barStyle) 1.dp else 0.dp),
                    ),
            )
        }
        // `onSizeChanged` comes before `horizontalScroll`, so it reports the bounded viewport
        // width rather than the full content width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { viewportWidthPx = it.width.toFloat() }
                .then(if (contentAlignedLeft) Modifier else Modifier.horizontalScroll(scrollState))
                .onPointerEvent(PointerEventType.Scroll) { event ->
                    // 竖向滚轮转为横向滚动
                    if (!contentAlignedLeft) {
                        // The vertical wheel delta of the first change is applied to the
                        // horizontal scroll right away, with no animation. Events without changes
                        // are ignored.
                        val delta = event.changes.firstOrNull()?.scrollDelta ?: return@onPointerEvent
                        scrollState.dispatchRawDelta(delta.y)
                    }
                },
            horizontalArrangement = horizontalTabArrangement(
                fullWidth = fullWidth,
                justifyContent = justifyContent,
                spacing = 36.dp,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Spacers at both ends exist only in scroll mode. They shift every tab's recorded left
            // offset by `tabsPadding`.
            if (!contentAlignedLeft && tabsPadding > 0.dp) {
                Box(modifier = Modifier.width(tabsPadding).height(lineTabsNavHeight(size, barStyle)))
            }
            items.forEachIndexed { index, label ->
                val disabled = index in disabledIndices
                val active = selectedIndex == index
                // Hover never highlights a disabled tab. Disabled also wins over active in the
                // color choice below.
                val isHovered = !disabled && hovered == index
                val labelColor by animateColorAsState(
                    targetValue = when {
                        disabled -> palette.textDisabled
                        active -> palette.primary
                        isHovered -> palette.primary
                        else -> palette.text
                    },
                    animationSpec = tween(motion.durationMid, easing = NaiveTabsEasing),
                    label = "lineTabText-$index",
                )
                // Passed to `clickable` with a null indication, so clicks show no ripple.
                val sourceHover = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .onGloballyPositioned {
                            // Runs on every placement, and each write to the state map recomposes
                            // the indicator with the new geometry.
                            tracks[index] = NativeTabTrack(it.positionInParent().x, it.size.width.toFloat())
                        }
                        .onPointerEvent(PointerEventType.Enter) {
                            if (!disabled) {
                                hovered = index
                                if (trigger != NativeTabsTrigger.Click) requestChange(index)
                            }
                        }
                        .clickable(
                            interactionSource = sourceHover,
                            indication = null,
                            enabled = !disabled && trigger == NativeTabsTrigger.Click,
                            onClick = { requestChange(index) },
                        )
                        .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
                        .clip(RoundedCornerShape(metrics.radius))
                        .background(Color.Transparent, RoundedCornerShape(metrics.radius))
                        .then(tabModifier)
                        .padding(vertical = lineTabVerticalPadding(size, barStyle)),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        NativeTabLabel(
                            index = index,
                            label = label,
                            active = active,
                            disabled = disabled,
                            color = labelColor,
                            fontSize = metrics.fontSize,
                            fontWeight = if (active) FontWeight.Medium else FontWeight.Normal,
                            tabContent = tabContent,
                        )
                        // All conditions must hold: closing is enabled, a handler exists and the
                        // tab is enabled. A null `closableIndices` allows every tab, otherwise
                        // only the listed indices.
                        val closeable = closable && onClose != null && !disabled && (closableIndices?.contains(index) ?: true)
                        if (closeable) TabCloseButton(onClick = { onClose?.invoke(index) })
                    }
                }
            }
            // Placed after the last tab and before the trailing spacer, so it scrolls with the
            // tabs.
            if (addable) {
                TabAddButton(
                    onAdd = onAdd,
                    size = size,
                    modifier = addTabModifier,
                    enabled = !addableDisabled,
                )
            }
            if (!contentAlignedLeft && tabsPadding > 0.dp) {
                Box(modifier = Modifier.width(tabsPadding).height(lineTabsNavHeight(size, barStyle)))
            }
        }
        // Drawn after the row so the gradient overlays the tabs at the edge where content is
        // hidden.
        if (showStartShadow) {
            Box(
                modifier = Modifier.fillMaxHeight().width(NaiveTabsScrollShadowSize).align(Alignment.CenterStart)
                    .background(Brush.horizontalGradient(listOf(Color.Black.copy(alpha = 0.12f), Color.Transparent))),
            )
        }
        if (showEndShadow) {
            Box(
                modifier = Modifier.fillMaxHeight().width(NaiveTabsScrollShadowSize).align(Alignment.CenterEnd)
                    .background(Brush.horizontalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.12f)))),
            )
        }
    }
}
