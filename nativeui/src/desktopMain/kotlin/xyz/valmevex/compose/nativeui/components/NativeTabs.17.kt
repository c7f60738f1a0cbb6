/*
 * Draws desktop tab bars: a vertical column of tabs with a sliding line indicator, a horizontally
 * scrolling row of card tabs, and the small cross button shown on closable tabs. In both bars a
 * click, or a pointer entering a tab in hover mode, becomes a numbered change request. A request
 * counter and a pending target are held as state; beforeChange hears of the request at once, and a
 * LaunchedEffect keyed on the counter then passes the target to onSelectedChange. Each tab writes
 * its measured placement into a state map keyed by index, and the auto-scroll effects and the
 * vertical indicator read that map. The caller owns the selection: the bars only show
 * selectedIndex and report requests.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The category of a [TabItem]: a route tab or a plain action tab.
 */
enum class TabType { Route, Action }

/**
 * The data a tab layout needs from one tab.
 */
interface TabItem {
    val id: String
    val label: String
    val type: TabType
    val iconRes: Int
    /**
     * Defaults to true, so an implementation overrides it only to opt out.
     */
    val routable: Boolean get() = true
}

/**
 * Measured placement of one vertical tab, in pixels: top is its y offset inside the tab column,
 * taken from positionInParent, and height is its laid-out height. It is the target for the
 * indicator animation and for auto-scroll.
 */
private class NativeTabVerticalTrack(
    val top: Float,
    val height: Int
)

/**
 * Stacks the tabs top to bottom in a scrolling column barWidth wide, with optional prefix and
 * suffix slots above and below it. Bottom position reverses the scroll direction, and the Line
 * type draws a thin stroke on the end edge beside the selected tab. gap is used twice: as dp
 * spacing between tabs and as a pixel margin in auto-scroll.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun VerticalTabs(
    items: List<TabItem>,
    selectedIndex: Int,
    onSelectedChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    type: NativeTabsType = NativeTabsType.Line,
    size: NativeTabsSize = NativeTabsSize.Medium,
    position: NativeTabsPosition = NativeTabsPosition.Top,
    disabledIndices: Set<Int> = emptySet(),
    trigger: NativeTabsTrigger = NativeTabsTrigger.Click,
    beforeChange: ((fromIndex: Int, toIndex: Int, requestId: Int) -> Unit)? = null,
    addable: Boolean = false,
    addableDisabled: Boolean = false,
    onAdd: (() -> Unit)? = null,
    closable: Boolean = false,
    closableIndices: Set<Int> = emptySet(),
    onClose: ((Int) -> Unit)? = null,
    autoScrollToSelected: Boolean = true,
    autoScrollToEndOnAdd: Boolean = true,
    barWidth: Dp = 140.dp,
    gap: Float = 16f,
    tabModifier: Modifier = Modifier,
    addTabModifier: Modifier = Modifier,
    tabContent: (@Composable (
        index: Int,
        item: TabItem,
        selected: Boolean,
        disabled: Boolean
    ) -> Unit)? = null,
    prefix: (@Composable () -> Unit)? = null,
    suffix: (@Composable () -> Unit)? = null
) {
    val colors = nativeColors()
    val scrollState = rememberScrollState()
    val density = LocalDensity.current
    /**
     * Item count from the last run of the add effect, kept so that growth can be detected.
     */
    var previousItemsCount by remember { mutableIntStateOf(items.size) }
    /**
     * Filled during layout, one entry per tab index.
     */
    val tracks =
        remember { mutableStateMapOf<Int, NativeTabVerticalTrack>() }
    /**
     * Until the selected tab has been measured, the target is 0f, so the first measurement springs
     * the indicator in from the top.
     */
    val selectedTop by animateFloatAsState(
        targetValue = tracks[selectedIndex]?.top ?: 0f,
        animationSpec = TabSpringSpec,
        label = "verticalTabIndicatorTop"
    )
    /**
     * Height also starts from 0f, so the indicator grows into place together with its slide.
     */
    val selectedHeight by animateFloatAsState(
        targetValue = tracks[selectedIndex]?.height?.toFloat() ?: 0f,
        animationSpec = TabSpringSpec,
        label = "verticalTabIndicatorHeight"
    )
    /**
     * Starts at 0 so that the effect's first launch, on entering composition, does nothing.
     */
    val requestId = remember { mutableIntStateOf(0) }
    /**
     * -1 means no request has been made yet.
     */
    val pendingTarget = remember { mutableIntStateOf(-1) }
    // Every selection attempt becomes a numbered request, so [beforeChange] sees each one.
    val requestChangeIndex: (Int) -> Unit = { target ->
        if (target != selectedIndex && target !in disabledIndices) {
            requestId.intValue += 1
            pendingTarget.intValue = target
            // Runs synchronously inside the click or hover handler. onSelectedChange runs only
            // later, from the effect, after recomposition sees the new id; nothing here lets
            // beforeChange stop that call.
            beforeChange?.invoke(selectedIndex, target, requestId.intValue)
        }
    }

    /**
     * Keyed on the counter, so each new id launches the effect once. Two requests made before a
     * recomposition collapse into one launch with the later target. The range check drops a target
     * that is no longer valid: request index 2 of three tabs, shrink the list to two, and
     * onSelectedChange is not called.
     */
    LaunchedEffect(requestId.intValue) {
        if (requestId.intValue != 0 && pendingTarget.intValue in items.indices) {
            onSelectedChange(pendingTarget.intValue)
        }
    }
    /**
     * Keyed on the index, not on the measurements, so nothing happens until the selected tab has
     * been measured. For example, when not reversed, with top 200 and gap 16 the scroll goes to
     * 184; with top 10 it is clamped to 0.
     */
    LaunchedEffect(autoScrollToSelected, selectedIndex) {
        if (autoScrollToSelected) {
            tracks[selectedIndex]
                ?.let {
                    val target = (it.top - gap).toInt().coerceAtLeast(0)
                    scrollState.animateScrollTo(
                        if (position == NativeTabsPosition.Bottom) (scrollState.maxValue - target).coerceAtLeast(0) else target
                    )
                }
        }
    }
    /**
     * Keyed on the count, so both adding and removing tabs rerun it, but only growth scrolls.
     */
    LaunchedEffect(items.size, autoScrollToEndOnAdd) {
        val already = previousItemsCount
        if (items.size > already && autoScrollToEndOnAdd) {
            if (position == NativeTabsPosition.Bottom) {
                // The reversed scroll puts the newest tab at offset 0 rather than at maxValue.
                scrollState.animateScrollTo(0)
            } else {
                scrollState.animateScrollTo(scrollState.maxValue)
            }
        }
        // Stored even when no scroll happens, so the next change is compared with the latest
        // count. Going from 4 to 5 scrolls; going from 5 to 3 does not, and neither does a later
        // step from 3 to 4.
        previousItemsCount = items.size
    }
    Column(
        modifier = modifier
            .width(barWidth)
            .fillMaxHeight()
    ) {
        // The prefix sits outside the scrolling box, so it stays in view while the tabs scroll.
        if (prefix != null) {
            Box {
                prefix()
            }
        }
        // weight(1f) gives the scroll area all the height left between prefix and suffix.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(
                    state = scrollState,
                    enabled = true,
                    reverseScrolling = position == NativeTabsPosition.Bottom
                )
        ) {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                items.forEachIndexed { index, tab ->
                    val selected = index == selectedIndex
                    val disabled = index in disabledIndices
                    // One interaction source per tab slot, used only to track hover for the
                    // background.
                    val interaction = remember { MutableInteractionSource() }
                    val hoveredRaw by interaction.collectIsHoveredAsState()
                    val itemModifier = Modifier
                        .padding(horizontal = size.tabPadding)
                        .run {
                            // Top padding comes only after the first tab, so gap separates tabs
                            // without leading space above the first one.
                            if (index > 0) then(
                                Modifier.padding(top = gap.dp)
                            )
                            else this
                        }
                        .width(size.tabWidth)
                        .height(size.height)
                        .onGloballyPositioned { coordinates ->
                            val position = coordinates.positionInParent()
                            val size = coordinates.size
                            tracks[index] =
                                NativeTabVerticalTrack(
                                    top = position.y,
                                    height = size.height
                                )
                        }
                        .onPointerEvent(PointerEventType.Enter) {
                            // Disabled tabs are filtered here and again inside requestChangeIndex.
                            if (!disabled && trigger == NativeTabsTrigger.Hover) {
                                requestChangeIndex(index)
                            }
                        }
                        .hoverable(interaction)
                        .nativeRadius(NativeRadius.Md)
                        .nativeBackground(
                            if (hoveredRaw && !disabled && !selected) colors.bgEffectiveHovered else Color.Transparent
                        )
                    // tabModifier comes first, so the caller's modifier wraps outside the built-in
                    // padding, sizing and background.
                    Box(
                        modifier = tabModifier.then(itemModifier)
                    ) {
                        // Custom tabContent replaces the pill and gets no click handler from here.
                        // Only the hover trigger on this Box still requests changes for it.
                        tabContent?.invoke(index, tab, selected, disabled) ?: TabPill(
                            label = tab.label,
                            disabled = disabled,
                            selected = selected,
                            fillWidth = true,
                            tabSize = size,
                            enabled = !disabled,
                            onClick = { requestChangeIndex(index) }
                        )
                        // The close button overlays the end of the tab. onClose receives only the
                        // index, and any change of selection after a close is left to the caller.
                        if (closable && index in closableIndices) {
                            TabCloseButton(
                                onClick = { onClose?.invoke(index) },
                                modifier = Modifier.align(Alignment.CenterEnd)
                            )
                        }
                    }
                }
                // The add pill follows the last tab inside the scroll area, so it scrolls with the
                // tabs.
                if (addable) {
                    TabPill(
                        label = "+",
                        disabled = addableDisabled,
                        selected = false,
                        modifier = tabModifier.then(addTabModifier)
                            .padding(horizontal = size.tabPadding, vertical = size.paddingVertical),
                        enabled = !addableDisabled,
                        tabSize = size,
                        fillWidth = true,
                        onClick = { onAdd?.invoke() }
                    )
                }
            }
            // The indicator appears only for the Line type and only once the selected tab has a
            // measurement. The animated pixel values are turned into dp through the current
            // density.
            if (type == NativeTabsType.Line && tracks[selectedIndex] != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(y = with(density) { selectedTop.toDp() })
                        .width(NativeStroke.Thin)
                        .height(with(density) { selectedHeight.toDp() })
                        .background(colors.strokeUi)
                )
            }
        }
        if (suffix != null) {
            Box {
                suffix()
            }
        }
    }
}

/**
 * Horizontal card variant. It shares the request, auto-scroll and add logic of VerticalTabs but
 * draws no indicator; the track map feeds only auto-scroll, and of each track only left is read.
 * With fullWidth every tab gets an equal weighted share of the row; otherwise each tab takes its
 * own width.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun CardTabs(
    items: List<TabItem>,
    selectedIndex: Int,
    onSelectedChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    size: NativeTabsSize = NativeTabsSize.Medium,
    position: NativeTabsPosition = NativeTabsPosition.Top,
    disabledIndices: Set<Int> = emptySet(),
    fullWidth: Boolean = false,
    trigger: NativeTabsTrigger = NativeTabsTrigger.Click,
    beforeChange: ((fromIndex: Int, toIndex: Int, requestId: Int) -> Unit)? = null,
    addable: Boolean = false,
    addableDisabled: Boolean = false,
    onAdd: (() -> Unit)? = null,
    closable: Boolean = false,
    closableIndices: Set<Int> = emptySet(),
    onClose: ((Int) -> Unit)? = null,
    autoScrollToSelected: Boolean = true,
    autoScrollToEndOnAdd: Boolean = true,
    tabMinWidth: Dp = 110.dp,
    gap: Float = 8f,
    tabModifier: Modifier = Modifier,
    addTabModifier: Modifier = Modifier,
    tabContent: (@Composable (
        index: Int,
        item: TabItem,
        selected: Boolean,
        disabled: Boolean
    ) -> Unit)? = null
) {
    val scrollState = rememberScrollState()
    // Same role as previousItemsCount in VerticalTabs, held as a state object instead of a
    // delegated var.
    val previousItemsCount = remember { mutableIntStateOf(items.size) }
    val tracks = remember { mutableStateMapOf<Int, NativeTabTrack>() }
    val requestId = remember { mutableIntStateOf(0) }
    val pendingTarget = remember { mutableIntStateOf(-1) }
    // Every selection attempt becomes a numbered request, so [beforeChange] sees each one.
    val requestChangeIndex: (Int) -> Unit = { target ->
        if (target != selectedIndex && target !in disabledIndices) {
            requestId.intValue += 1
            pendingTarget.intValue = target
            beforeChange?.invoke(selectedIndex, target, requestId.intValue)
        }
    }

    // Same request flow as the vertical bar: one launch per new id, and the target is checked
    // against the current items.
    LaunchedEffect(requestId.intValue) {
        if (requestId.intValue != 0 && pendingTarget.intValue in items.indices) {
            onSelectedChange(pendingTarget.intValue)
        }
    }
    LaunchedEffect(autoScrollToSelected, selectedIndex) {
        if (autoScrollToSelected) {
            tracks[selectedIndex]
                ?.let {
                    // For example, left 300 and gap 8 give 292. With Bottom position and maxValue
                    // 800, the scroll goes to 508.
                    val target = (it.left - gap).toInt().coerceAtLeast(0)
                    scrollState.animateScrollTo(
                        if (position == NativeTabsPosition.Bottom) (scrollState.maxValue - target).coerceAtLeast(0) else target
                    )
                }
        }
    }
    // Scrolls to the newest end only when the count grows, with 0 as that end when reversed.
    LaunchedEffect(items.size, autoScrollToEndOnAdd) {
        val already = previousItemsCount.intValue
        if (items.size > already && autoScrollToEndOnAdd) {
            if (position == NativeTabsPosition.Bottom) {
                scrollState.animateScrollTo(0)
            } else {
                scrollState.animateScrollTo(scrollState.maxValue)
            }
        }
        previousItemsCount.intValue = items.size
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(size.height)
            .then(
                if (position == NativeTabsPosition.Bottom) {
                    // A vertical wheel turn scrolls the tab row sideways.
                    Modifier.onPointerEvent(PointerEventType.Scroll) { event ->
                        val deltaY = event.changes.firstOrNull()?.scrollDelta?.y
                            ?: 0f
                        // Each wheel step is scaled by 56, so a deltaY of 1 moves the row 56 px
                        // through dispatchRawDelta, with no fling animation. Changes are consumed
                        // only when there was vertical movement, so other handlers still see plain
                        // pointer events.
                        if (deltaY != 0f) {
                            scrollState.dispatchRawDelta(deltaY * 56f)
                            event.changes.forEach { it.consume() }
                        }
                    }
                } else Modifier
            )
            .horizontalScroll(
                state = scrollState,
                enabled = true,
                reverseScrolling = position == NativeTabsPosition.Bottom
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // The two branches differ only in the weight modifier and the fillWidth passed to the
            // pill.
            if (fullWidth) {
                items.forEachIndexed { index, tab ->
                    val isSelected = index == selectedIndex
                    val disabled = index in disabledIndices
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .onGloballyPositioned { coordinates ->
                                tracks[index] =
                                    NativeTabTrack(
                                        left = coordinates.positionInParent().x,
                                        width = coordinates.size.width
                                    )
                            }
                            .onPointerEvent(PointerEventType.Enter) {
                                if (!disabled && trigger == NativeTabsTrigger.Hover) {
                                    requestChangeIndex(index)
                                }
                            }
                    ) {
                        tabContent?.invoke(index, tab, isSelected, disabled) ?: TabPill(
                            label = tab.label,
                            disabled = disabled,
                            selected = isSelected,
                            fillWidth = true,
                            tabSize = size,
                            enabled = !disabled,
                            onClick = { requestChangeIndex(index) }
                        )
                    }
                }
            } else {
                items.forEachIndexed { index, tab ->
                    val isSelected = index == selectedIndex
                    val disabled = index in disabledIndices
                    Box(
                        modifier = Modifier
                            .onGloballyPositioned { coordinates ->
                                tracks[index] =
                                    NativeTabTrack(
                                        left = coordinates.positionInParent().x,
                                        width = coordinates.size.width
                                    )
                            }
                            .onPointerEvent(PointerEventType.Enter) {
                                if (!disabled && trigger == NativeTabsTrigger.Hover) {
                                    requestChangeIndex(index)
                                }
                            }
                    ) {
                        // fillWidth is always false in this branch, since fullWidth is false here.
                        tabContent?.invoke(index, tab, isSelected, disabled) ?: TabPill(
                            label = tab.label,
                            disabled = disabled,
                            selected = isSelected,
                            fillWidth = fullWidth,
                            tabSize = size,
                            enabled = !disabled,
                            onClick = { requestChangeIndex(index) }
                        )
                    }
                }
            }
            if (addable) {
                // Unlike the tabs, the add pill records no track and never triggers on hover.
                TabPill(
                    label = "+",
                    disabled = addableDisabled,
                    selected = false,
                    modifier = Modifier.padding(horizontal = NativeSpace.Xs),
                    enabled = !addableDisabled,
                    tabSize = size,
                    fillWidth = false,
                    onClick = { onAdd?.invoke() }
                )
            }
        }
    }
}

/**
 * Small cross button placed on closable tabs. Its stroke color and background each animate over
 * 200 ms between rest, hover and press, driven by one interaction source shared with the click
 * handler.
 */
@Composable
private fun TabCloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = nativeColors()
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val pressed by interaction.collectIsPressedAsState()
    // On hover or press the cross switches to the Inverse emphasis text color, against the darker
    // background.
    val color by animateColorAsState(
        nativeEmphasis(
            disabled = false,
            active = true,
            ghost = true,
            emphasis = if (pressed || hovered) NativeEmphasis.Inverse else NativeEmphasis.Surface
        ).text,
        tween(200),
        label = "closeIconColor"
    )
    // Pressed is checked first, so it wins when the button is both pressed and hovered.
    val background by animateColorAsState(
        when {
            pressed -> colors.bgEffectivePressed
            hovered -> colors.bgEffectiveHovered
            else -> Color.Transparent
        },
        tween(200),
        label = "closeIconBackground"
    )
    // hoverable comes before padding, so the padding counts as hover area. The clip comes before
    // the background, so the fill is rounded. There is no ripple indication because the animated
    // background serves as feedback, and the shared interaction source feeds the pressed state.
    Box(
        modifier = modifier
            .hoverable(interaction)
            .padding(s(2))
            .nativeRadius(NativeRadius.XsSm)
            .clip(NativeRoundedCornerShape(NativeRadius.Xs))
            .nativeBackground(background)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            modifier = Modifier.size(NativeIcon.Lg)
        ) {
            // The cross sits in a centered square, inset by 2/12 of its side.
            val iconSize = size.minDimension * 14f / 18f
            val iconStart = (size.minDimension - iconSize) / 2f
            val iconEnd = iconStart + iconSize
            val inset = iconSize * 2f / 12f
            val start = iconStart + inset
            val end = iconEnd - inset
            // First diagonal, from top-left to bottom-right, with a 1.4 px stroke and round caps.
            drawLine(
                color = color,
                start = Offset(start, start),
                end = Offset(end, end),
                strokeWidth = 1.4f,
                cap = StrokeCap.Round
            )
            // Second diagonal, from top-right to bottom-left, crossing the first at the center.
            drawLine(
                color = color,
                start = Offset(end, start),
                end = Offset(start, end),
                strokeWidth = 1.4f,
                cap = StrokeCap.Round
            )
        }
    }
}
