/*
 * Renders a segmented tab control: a rounded track holds an evenly split row of tab cells, a pill
 * slides beneath the selected cell, and an optional add button follows the track. The track's
 * measured width becomes the cell width, and the cell width sets the pill's target offset and
 * width, both animated on the shared easing. Clicks or pointer-enter events on a cell go to
 * rememberTabChangeRequester. It drops out-of-range, disabled, already-selected or vetoed targets
 * before it calls onSelectedChange. The pill moves only after the caller passes back a new
 * selectedIndex, because the control keeps no selection state of its own.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared by the pill slide and every label colour animation so they move on one curve; the control
 * points match Compose's FastOutSlowInEasing.
 */
private val NaiveTabsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * The opt-in is needed for onPointerEvent, which is marked experimental in Compose UI and drives
 * the Hover trigger below.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun SegmentTabs(
    items: List<String>,
    selectedIndex: Int,
    onSelectedChange: (Int) -> Unit,
    modifier: Modifier,
    size: NativeTabsSize,
    disabledIndices: Set<Int>,
    trigger: NativeTabsTrigger,
    beforeChange: (suspend (fromIndex: Int, toIndex: Int) -> Boolean)?,
    addable: Boolean,
    addableDisabled: Boolean,
    onAdd: (() -> Unit)?,
    closable: Boolean,
    closableIndices: Set<Int>?,
    onClose: ((Int) -> Unit)?,
    tabModifier: Modifier,
    addTabModifier: Modifier,
    tabContent: (@Composable (
        index: Int,
        label: String,
        active: Boolean,
        disabled: Boolean,
    ) -> Unit)?,
) {
    val palette = NativeThemeDefaults.palette
    val motion = NativeThemeDefaults.motion
    val tabs = NativeThemeDefaults.semantic.tabs
    val metrics = tabsMetrics(size)
    val tabHeight = segmentTabHeight(size)
    val density = LocalDensity.current
    // The returned lambda launches a coroutine per request, and only the newest request may call
    // onSelectedChange. It is rebuilt when selectedIndex, items, disabledIndices or either
    // callback changes, so requests always compare against the current selection.
    val requestChangeIndex = rememberTabChangeRequester(selectedIndex, items, disabledIndices, beforeChange, onSelectedChange)
    // Stays 0 until the inner box is first measured, so itemWidth and pillWidth are 0 and the pill
    // is hidden on the first frame.
    var trackWidth by remember { mutableStateOf(0f) }
    // Used by both the width split and the pill offset; being 0, cells sit edge to edge.
    val gapPx = 0f
    // At density 2 this is 2px, taken once from the left edge in pillLeft and twice from the width
    // in pillWidth.
    val pillInsetPx = with(density) { 1.dp.toPx() }
    val itemWidth = remember(trackWidth, items.size) {
        // Splits the measured track evenly, e.g. trackWidth 300px, 3 items, gap 0 gives 100px
        // each; the empty check avoids dividing by zero and the clamp keeps it non-negative.
        if (items.isEmpty()) 0f else ((trackWidth - gapPx * (items.size - 1)) / items.size).coerceAtLeast(0f)
    }
    // A selectedIndex outside the items, such as -1, shows no pill at all.
    val hasSelectedTab = selectedIndex in items.indices
    // Target is the cell's left edge plus the inset, e.g. selectedIndex 2, itemWidth 100px, inset
    // 2px gives 202px. Changing selection animates from the old target, so the pill slides instead
    // of jumping.
    val pillLeft by animateFloatAsState(
        targetValue = if (hasSelectedTab) selectedIndex * (itemWidth + gapPx) + pillInsetPx else 0f,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NaiveTabsEasing),
        label = "segmentTabPillLeft",
    )
    // Trims the inset from both sides, e.g. 100 - 2 * 2 = 96px, so the pill sits 1dp inside its
    // cell.
    val pillWidth = if (hasSelectedTab) (itemWidth - pillInsetPx * 2).coerceAtLeast(0f) else 0f
    // The 8dp spacing applies only between the track and the add button, since the track is the
    // row's only other child.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the track take all width the add button leaves. The 3dp padding sits
        // outside the measured inner box, so trackWidth excludes it.
        Box(
            modifier = Modifier
                .weight(1f)
                .background(tabs.segmentTrackBackground, RoundedCornerShape(metrics.radius))
                .padding(3.dp),
        ) {
            // The pill and the tab row share this box's top-left origin, which lets the pill
            // offset be computed from cell widths alone. Children stack in order, so the pill
            // draws below the labels.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged { trackWidth = it.width.toFloat() },
            ) {
                // Selection pill sliding underneath the active tab
                if (pillWidth > 0f) Box(
                    Modifier
                        .offset(x = with(density) { pillLeft.toDp() }, y = 0.dp)
                        .width(with(density) { pillWidth.toDp() })
                        .height(tabHeight)
                        .shadow(3.dp, RoundedCornerShape(metrics.radius), clip = false, Color.Black.copy(alpha = 0.04f), Color.Black.copy(alpha = 0.08f))
                        .background(tabs.segmentPillBackground, RoundedCornerShape(metrics.radius)),
                )
                // Spacing must equal gapPx, or the pill drifts off the tab cells.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(0.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each iteration's remembered interaction source is tied to its position in
                    // the loop, so after a reorder hover state stays with the slot, not the label.
                    items.forEachIndexed { index, label ->
                        val interactionSource = remember { MutableInteractionSource() }
                        val hoveredRaw by interactionSource.collectIsHoveredAsState()
                        val disabled = index in disabledIndices
                        // Disabled tabs never show hover styling even while the pointer is over
                        // them.
                        val hovered = hoveredRaw && !disabled
                        // Compares the index only, so a selectedIndex outside the items leaves
                        // every cell inactive.
                        val active = selectedIndex == index
                        // Branch order sets priority: a disabled tab that is also selected still
                        // shows textDisabled, and an active tab ignores hover.
                        val textColor by animateColorAsState(
                            targetValue = when {
                                disabled -> palette.textDisabled
                                active -> tabs.segmentActiveText
                                hovered -> palette.text
                                else -> palette.textMuted
                            },
                            animationSpec = tween(durationMillis = motion.durationMid, easing = NaiveTabsEasing),
                            label = "segmentTabText-$index",
                        )
                        // Clicks are enabled only under the Click trigger; with indication null
                        // the label colour is the only visual feedback. tabModifier is applied
                        // after clipping and before the click handler.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(tabHeight)
                                .clip(RoundedCornerShape(metrics.radius))
                                .then(tabModifier)
                                .clickable(interactionSource = interactionSource, indication = null, enabled = !disabled && trigger == NativeTabsTrigger.Click, onClick = { requestChangeIndex(index) })
                                .onPointerEvent(PointerEventType.Enter) {
                                    // In Hover mode the tab is requested as soon as the pointer
                                    // enters it.
                                    if (!disabled && trigger == NativeTabsTrigger.Hover) requestChangeIndex(index)
                                }
                                .pointerHoverIcon(nativeClickablePointerIcon(!disabled)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The active label is drawn Medium weight. tabContent, when given, is
                            // passed through with the same index, label and flags.
                            NativeTabLabel(index, label, active, disabled, textColor, metrics.fontSize, if (active) FontWeight.Medium else FontWeight.Normal, tabContent)
                        }
                    }
                }
            }
        }
        // Sits outside the track, 8dp after it, so it never takes part in the pill layout.
        if (addable) TabAddButton(onAdd, size, addTabModifier, true, enabled = !addableDisabled)
    }
}
