/*
 * Renders a horizontally scrollable row of card-shaped tabs with optional close buttons and an add
 * button, over a 1dp baseline that the active tab hides. As each tab is laid out it records its x
 * position and width in a state map. One effect reads that map to scroll the selected tab into
 * view, and another scrolls to the end when the item count grows. Clicks or hover entries,
 * depending on the trigger, go through requestChangeIndex, which is built from the current index,
 * disabled set, beforeChange hook and onSelectedChange. When the row overflows, the add button
 * moves out of the scrolling row into a fixed slot, and gradient shadows mark the edges that can
 * still scroll.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * 卡片样式标签栏，支持横向滚动、自动滚动到选中项以及新增/关闭标签。
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun CardTabs(
    items: List<String>,
    selectedIndex: Int,
    onSelectedChange: (Int) -> Unit,
    modifier: Modifier,
    size: NativeTabsSize,
    position: NativeTabsPosition,
    disabledIndices: Set<Int>,
    fullWidth: Boolean,
    trigger: NativeTabsTrigger,
    beforeChange: (suspend (currentIndex: Int, targetIndex: Int) -> Boolean)?,
    addable: Boolean,
    addableDisabled: Boolean,
    onAdd: (() -> Unit)?,
    closable: Boolean,
    closableIndices: Set<Int>?,
    onClose: ((index: Int) -> Unit)?,
    autoScrollToSelected: Boolean,
    autoScrollToEndOnAdd: Boolean,
    tabMinWidth: Dp?,
    tabsPadding: Dp,
    tabModifier: Modifier,
    addTabModifier: Modifier,
    tabContent: (@Composable (
        index: Int,
        label: String,
        selected: Boolean,
        disabled: Boolean,
    ) -> Unit)?,
) {
    val palette = NativeThemeDefaults.palette
    val metrics = tabsMetrics(size)
    val tabHeight = cardTabHeight(size)
    val horizontalPadding = cardTabHorizontalPadding(size)
    val tabShape = horizontalCardTabShape(position, metrics.radius)
    // The border and inactive background colours depend only on palette.isDark. The border colour
    // is also used to draw the baseline.
    val tabBorderColor = if (palette.isDark) Color(0x17FFFFFF) else Color(0xFFEFEFF5)
    val tabBackgroundColor = if (palette.isDark) Color(0x0AFFFFFF) else Color(0xFFF7F7FA)
    // With Bottom position the baseline, tab alignment and active cover all sit at the top; every
    // other position puts them at the bottom.
    val baselineAlignment = if (position == NativeTabsPosition.Bottom) Alignment.TopStart else Alignment.BottomStart
    val tabsAlignment = if (position == NativeTabsPosition.Bottom) Alignment.Top else Alignment.Bottom
    val activeCoverAlignment = if (position == NativeTabsPosition.Bottom) Alignment.TopCenter else Alignment.BottomCenter
    val scrollState = rememberScrollState()
    // Positions are keyed by item index. The map is recreated whenever items changes, so entries
    // measured for an earlier list are dropped.
    val tracks = remember(items) { mutableStateMapOf<Int, NativeTabTrack>() }
    val requestChangeIndex = rememberTabChangeRequester(
        currentIndex = selectedIndex,
        items = items,
        disabledIndices = disabledIndices,
        beforeChange = beforeChange,
        onSelectedChange = onSelectedChange,
    )
    // This starts at 0 so the auto-scroll effect does nothing until onSizeChanged reports a real
    // width. Because it is also a key of that effect, the effect runs again at that point.
    var viewportWidth by remember { mutableStateOf(0f) }
    // This is seeded with the current size, so the first composition never counts as an addition.
    var previousItemsCount by remember { mutableStateOf(items.size) }
    // The add button is fixed only while the row overflows. Moving it out of the row changes the
    // row's width and can change maxValue in turn.
    val addFixed = addable && scrollState.maxValue > 0
    val showStartShadow = scrollState.value > 0
    val showEndShadow = scrollState.maxValue > 0 && scrollState.value < scrollState.maxValue

    // Restarts whenever the selection, the list, the flag or the measured viewport width changes.
    LaunchedEffect(selectedIndex, items, autoScrollToSelected, viewportWidth) {
        if (!autoScrollToSelected || selectedIndex !in items.indices || viewportWidth <= 0f) return@LaunchedEffect
        var track = tracks[selectedIndex]
        // 选中标签可能尚未完成测量，最多等待三帧。
        repeat(3) {
            if (track == null) {
                withFrameNanos {}
                track = tracks[selectedIndex]
            }
        }
        // If the tab is still unmeasured after the wait, no scroll happens.
        val selectedTrack = track ?: return@LaunchedEffect
        val current = scrollState.value.toFloat()
        // This keeps an 8px margin between the selected tab and the visible edge.
        val padding = 8f
        val tabStart = selectedTrack.left
        val tabEnd = selectedTrack.left + selectedTrack.width
        val viewStart = current
        val viewEnd = current + viewportWidth
        // The tab's span is compared with the window [scroll, scroll + viewport]. With viewport
        // 300, scroll 100 and a tab at left 350 with width 80, tabEnd 430 exceeds 392, so target =
        // 430 − 300 + 8 = 138. A tab at left 90 is below 108, so target = 82. A tab already inside
        // the margins causes no scroll.
        val target = when {
            tabStart < viewStart + padding -> (tabStart - padding).coerceAtLeast(0f)
            tabEnd > viewEnd - padding -> (tabEnd - viewportWidth + padding).coerceAtLeast(0f)
            else -> return@LaunchedEffect
        }
        // The end-aligned target can exceed maxValue, so it is clamped to the valid scroll range.
        scrollState.animateScrollTo(target.toInt().coerceIn(0, scrollState.maxValue))
    }

    // Keyed on size, so replacing the list with another of the same length does not trigger it.
    // Shrinking only updates the stored count.
    LaunchedEffect(items.size, autoScrollToEndOnAdd) {
        val oldSize = previousItemsCount
        previousItemsCount = items.size
        if (!autoScrollToEndOnAdd || items.size <= oldSize) return@LaunchedEffect
        // Two frames pass before maxValue is read, so the value reflects layout after the new item
        // appears.
        withFrameNanos {}
        withFrameNanos {}
        scrollState.animateScrollTo(scrollState.maxValue)
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = tabsAlignment,
    ) {
        // The weighted box takes the remaining width, which leaves room for the fixed add button
        // when one is shown.
        Box(modifier = Modifier.weight(1f)) {
            // 标签条与内容区之间的基线。
            Box(
                modifier = Modifier
                    .align(baselineAlignment)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(tabBorderColor),
            )
            // Mouse wheel input scrolls the row directly, without animation. The horizontal delta
            // is used when non-zero, otherwise the vertical one, and either is multiplied by 3.
            // For example, a vertical wheel delta of 1 becomes 3px.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(scrollState)
                    .onSizeChanged { viewportWidth = it.width.toFloat() }
                    .onPointerEvent(PointerEventType.Scroll) { event ->
                        val scrollEvent = event.changes.firstOrNull()?.scrollDelta ?: return@onPointerEvent
                        val delta = scrollEvent.x.takeIf { it != 0f } ?: scrollEvent.y
                        if (delta != 0f) {
                            scrollState.dispatchRawDelta(delta * 3f)
                        }
                    },
                horizontalArrangement = if (fullWidth) Arrangement.spacedBy(0.dp) else Arrangement.spacedBy(4.dp),
                verticalAlignment = tabsAlignment,
            ) {
                // The leading and trailing spacers are drawn as affixes, edged toward the baseline
                // side.
                if (tabsPadding > 0.dp) {
                    TabsNavAffix(Modifier.width(tabsPadding).height(tabHeight), if (position == NativeTabsPosition.Bottom) TabsNavEdge.Top else TabsNavEdge.Bottom) {}
                }
                items.forEachIndexed { index, label ->
                    val item = index
                    // remember inside the loop is positional, so each interaction source belongs
                    // to a slot, not to a label.
                    val interactionSource = remember { MutableInteractionSource() }
                    val disabled = item in disabledIndices
                    val active = selectedIndex == index
                    // A null closableIndices allows closing every enabled tab. For example, {0, 2}
                    // gives tab 1 no close button. Disabled tabs never show one.
                    val canClose = closable && onClose != null && !disabled && (closableIndices?.contains(index) ?: true)
                    // Only inactive tabs get the filled background; the active tab stays
                    // transparent.
                    val background = if (active) Color.Transparent else tabBackgroundColor
                    val foreground = when {
                        disabled -> palette.textDisabled
                        active -> palette.primary
                        else -> palette.text
                    }
                    // The caller's tabModifier comes after weight and minimum width, but before
                    // the height, clip, background and border added below.
                    val tabBase = Modifier
                        .then(if (fullWidth) Modifier.weight(1f) else Modifier)
                        .then(if (tabMinWidth != null) Modifier.widthIn(min = tabMinWidth) else Modifier)
                        .then(tabModifier)
                    Box(
                        modifier = tabBase
                            .onGloballyPositioned {
                                // The position and width are rewritten on every layout pass, which
                                // keeps the tracks current for the scroll effect.
                                tracks[item] = NativeTabTrack(it.positionInParent().x, it.size.width.toFloat())
                            }
                            .height(tabHeight)
                            .clip(tabShape)
                            .background(background, tabShape)
                            .border(1.dp, tabBorderColor, tabShape)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                enabled = !disabled && trigger == NativeTabsTrigger.Click,
                            ) {
                                requestChangeIndex(item)
                            }
                            .onPointerEvent(PointerEventType.Enter) {
                                if (!disabled && trigger == NativeTabsTrigger.Hover) {
                                    // This fires each time the pointer enters the tab, including
                                    // re-entering the tab that is already selected.
                                    requestChangeIndex(item)
                                }
                            }
                            .pointerHoverIcon(nativeClickablePointerIcon(!disabled)),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (active) {
                            // 当前激活标签覆盖与内容区重叠的基线。
                            Box(
                                modifier = Modifier
                                    .align(activeCoverAlignment)
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(palette.card),
                            )
                        }
                        // The label row fills the tab when fullWidth or when closable, so
                        // SpaceBetween can push the close button to the end. The end padding drops
                        // to 8dp when the close button is shown.
                        Row(
                            modifier = (if (fullWidth || canClose) Modifier.fillMaxWidth() else Modifier).padding(start = horizontalPadding, end = if (canClose) 8.dp else horizontalPadding),
                            horizontalArrangement = if (canClose) Arrangement.SpaceBetween else Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            NativeTabLabel(item, label, active, disabled, foreground, metrics.fontSize, FontWeight.Normal, tabContent)
                            if (canClose) {
                                // The callback receives the tab's index, not its label.
                                TabCloseButton({ onClose?.invoke(item) }, Modifier.padding(start = 6.dp))
                            }
                        }
                    }
                }
                // The button stays inside the scrolling row only while nothing overflows. The 4dp
                // gap before it is skipped when there are no tabs.
                if (addable && !addFixed) {
                    if (items.isNotEmpty()) {
                        TabsNavAffix(Modifier.width(4.dp).height(tabHeight), if (position == NativeTabsPosition.Bottom) TabsNavEdge.Top else TabsNavEdge.Bottom) {}
                    }
                    TabAddButton(onAdd = onAdd, size = size, modifier = addTabModifier, square = true, enabled = !addableDisabled, height = tabHeight, shape = tabShape)
                }
                if (tabsPadding > 0.dp) {
                    TabsNavAffix(Modifier.width(tabsPadding).height(tabHeight), if (position == NativeTabsPosition.Bottom) TabsNavEdge.Top else TabsNavEdge.Bottom) {}
                }
            }
            // The start shadow shows once content is scrolled past the left edge.
            if (showStartShadow) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .width(NaiveTabsScrollShadowSize)
                        .height(tabHeight)
                        .background(Brush.horizontalGradient(listOf(Color.Black.copy(alpha = 0.12f), Color.Transparent))),
                )
            }
            // The end shadow shows while more content remains to the right.
            if (showEndShadow) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .width(NaiveTabsScrollShadowSize)
                        .height(tabHeight)
                        .background(Brush.horizontalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.12f)))),
                )
            }
        }
        // The fixed add button sits outside the scrolling box, so it stays visible at any scroll
        // offset.
        if (addFixed) {
            TabsNavAffix(Modifier.width(4.dp).height(tabHeight), if (position == NativeTabsPosition.Bottom) TabsNavEdge.Top else TabsNavEdge.Bottom) {}
            TabAddButton(onAdd = onAdd, size = size, modifier = addTabModifier, square = true, enabled = !addableDisabled, height = tabHeight, shape = tabShape)
        }
    }
}
