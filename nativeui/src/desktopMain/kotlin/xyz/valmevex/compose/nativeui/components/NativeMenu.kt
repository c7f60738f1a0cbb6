/*
 * Lays out menu nodes in one horizontal row and moves the nodes that do not fit into a hover
 * dropdown behind a "..." trigger. Two inputs drive the split: the row's width, which
 * onSizeChanged reports into containerWidthPx, and each item's width, which each rendered item
 * reports through onMeasured into measuredItemWidths. Until the row width is known and every item
 * has a width, all items are rendered so they can be measured. Once both are known, recomposition
 * uses them to compute how many items stay in the row.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Horizontal menu: lays out the items that fit and moves the rest into an overflow dropdown.
@Composable
private fun NativeHorizontalMenu(
    options: List<NativeMenuNode>,
    modifier: Modifier,
    selectedKey: Any?,
    descendantsMap: Map<Any, Set<Any?>>,
    optionMap: Map<Any, NativeMenuOption>,
    disabled: Boolean,
    responsive: Boolean,
    responsiveMeasureRevision: Int,
    dropdownPlacement: NativeDropdownPlacement,
    dropdownSize: NativeDropdownSize,
    inverted: Boolean,
   iconSize: Dp,
    renderLabel: @Composable (NativeMenuNode) -> Unit,
   renderIcon: @Composable (NativeMenuOption) -> Unit,
    renderExtra: @Composable (NativeMenuNode) -> Unit,
    onSelect: (Any?, NativeMenuOption) -> Unit
) {
    val overflowIndicatorWidth = 46.dp
    val fallbackItemWidth = 104.dp
    val density = LocalDensity.current
    val overflowIndicatorWidthPx = with(density) { overflowIndicatorWidth.roundToPx() }
    val fallbackItemWidthPx = with(density) { fallbackItemWidth.roundToPx() }
    // Hidden nodes and dividers take no part in the row or the overflow, and this list is rebuilt
    // only when options changes.
    val flatOptions = remember(options) {
        options.filter { it.show && it !is NativeMenuDividerOption }
    }
    // The widths map is keyed by node key and is created anew when options or
    // responsiveMeasureRevision changes, so bumping the revision makes every item measure again.
    val measuredItemWidths = remember(options, responsiveMeasureRevision) {
        mutableStateMapOf<Any, Int>()
    }
    val containerWidthPx = remember { mutableStateOf(0) }

    // This is true for an empty list, but the empty case is also caught separately below.
    val hasAllMeasuredItems = flatOptions.all { measuredItemWidths.containsKey(it.key) }

    // With a row width of 280 px, three items of 100 px and a 46 px reserve, the first two fit
    // (146 ≤ 280, then 246 ≤ 280). The last item needs no reserve but fails (300 > 280), so the
    // count is 2. With a 300 px row all three fit.
    val autoMainCount = if (
        !responsive ||
        readContainerWidthPx(containerWidthPx) <= 0 ||
        flatOptions.isEmpty() ||
        !hasAllMeasuredItems
    ) {
        flatOptions.size
    } else {
        var used = 0
        var count = 0
        // The loop stops at the first item that does not fit, so narrower items after it still
        // overflow and the order is kept.
        for (index in flatOptions.indices) {
            val current = flatOptions[index]
            val currentWidth = measuredItemWidths[current.key] ?: fallbackItemWidthPx
            val remaining = flatOptions.lastIndex - index
            // Space for the overflow trigger is reserved only while items remain after the current
            // one.
            val reserve = if (remaining > 0) overflowIndicatorWidthPx else 0
            if (used + currentWidth + reserve > readContainerWidthPx(containerWidthPx)) break
            used += currentWidth
            count++
        }
        count
    }
    // While waiting, every item is shown and none overflow, so each item gets rendered and can
    // report its width.
    val shouldWaitForResponsiveWidths =
        responsive &&
            readContainerWidthPx(containerWidthPx) > 0 &&
            flatOptions.isNotEmpty() &&
            !hasAllMeasuredItems

    val visibleOptions = if (shouldWaitForResponsiveWidths) flatOptions else flatOptions.take(autoMainCount)
    val overflowFromAuto = if (shouldWaitForResponsiveWidths) emptyList() else flatOptions.drop(autoMainCount)

    val overflowOptions = overflowFromAuto

    // The trigger is marked active when the selected key is an overflowed option, a child of an
    // overflowed group, or a descendant of either, as given by descendantsMap.
    val overflowActive = overflowOptions.any { node ->
        when (node) {
            is NativeMenuOption ->
                selectedKey == node.key || (descendantsMap[node.key] ?: emptySet()).contains(selectedKey)
            is NativeMenuGroupOption ->
                node.children.any { child ->
                    child.key == selectedKey || (descendantsMap[child.key] ?: emptySet()).contains(selectedKey)
                }
            is NativeMenuDividerOption -> false
        }
    }
    // A single synthetic node with a fixed key is kept across recompositions and is used only to
    // draw the trigger.
    val overflowNode = remember {
        NativeMenuOption(
            key = "__native-menu-overflow",
            label = "..."
        )
    }

    // Each size change feeds the container width, which changes the count computed above.
    val rowModifier = modifier
        .fillMaxWidth()
        .onSizeChanged { updateContainerWidthPx(containerWidthPx, it) }

    Row(
        modifier = rowModifier.padding(horizontal = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The onMeasured lambda is remembered per map and node, and it passes the measured width
        // with the map to storeItemWidth.
        visibleOptions.forEach { node ->
            NativeHorizontalMenuNode(
                node = node,
                selectedKey = selectedKey,
                descendantsMap = descendantsMap,
                optionMap = optionMap,
                disabled = disabled,
                dropdownPlacement = dropdownPlacement,
                dropdownSize = dropdownSize,
                inverted = inverted,
                iconSize = iconSize,
                renderLabel = renderLabel,
                renderIcon = renderIcon,
                renderExtra = renderExtra,
                onMeasured = remember(measuredItemWidths, node) {
                    { measured -> storeItemWidth(measuredItemWidths, node, measured) }
                },
                onSelect = onSelect
            )
        }
        if (overflowOptions.isNotEmpty()) {
            // This state lives inside the conditional, so it is discarded whenever no options
            // overflow.
            val dropdownShow = remember { mutableStateOf(false) }
            val dropdownOptions = menuNodesToDropdown(overflowOptions)
            // Overflowed nodes are converted to dropdown options, and a pick is routed back
            // through optionMap to the same onSelect as the row items.
            NativeDropdown(
                options = dropdownOptions,
                disabled = disabled,
                iconSize = NativeMenuDropdownOptionIconSize,
                placement = dropdownPlacement,
                size = dropdownSize,
                triggerMode = NativeDropdownTrigger.Hover,
                selectedKey = selectedKey,
                onShowChange = { setDropdownShow(dropdownShow, it) },
                inverted = inverted,
                fontSize = 14,
                onOptionSelected = { key, option ->
                    dropdownOptionSelected(optionMap, onSelect, key, option)
                },
                trigger = {
                    overflowDropdownContent(
                        overflowNode = overflowNode,
                        overflowActive = overflowActive,
                        disabled = disabled,
                        inverted = inverted,
                        iconSize = iconSize,
                        itemWidths = measuredItemWidths,
                        dropdownShow = dropdownShow
                    )
                }
            )
        }
    }
}
