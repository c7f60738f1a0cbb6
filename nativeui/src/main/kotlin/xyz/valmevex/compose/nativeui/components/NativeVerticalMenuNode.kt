/*
 * Renders one node of a vertical menu tree and calls itself for the node's children, so the caller
 * draws the whole menu by invoking it once per root node. Each call first works out the node's
 * start padding from its parent's padding. It then branches on the node kind. A divider draws a
 * thin rule. A group draws a header row and passes a merged disabled flag down. An option draws
 * its row through NativeVerticalMenuNodeOption. Selection, expansion and descendant lookups arrive
 * as shared read-only collections, and clicks and expand toggles go back out through onSelect and
 * onToggleExpand. In the collapsed root strip, an option with visible children becomes a hover
 * dropdown that opens to the right instead of expanding inline.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Recursively renders one node of a vertical menu: a divider, a group header with its
 * children, or an option (inline, or wrapped in a dropdown for collapsed root items),
 * followed by its collapsible children.
 */
// Icon size of the options in a collapsed item's dropdown.
internal val NativeMenuDropdownOptionIconSize = 14.dp

/**
 * Every argument except node, parentPaddingStart, insideGroup, disabled and collapsed is passed
 * unchanged to each recursive call. The map, set and callback arguments are therefore the same
 * objects at every depth of the tree.
 */
@Composable
internal fun NativeVerticalMenuNode(
    node: NativeMenuNode,
    parentPaddingStart: Dp?,
    insideGroup: Boolean,
    selectedKey: Any?,
    expandedKeys: Set<Any>,
    descendantsMap: Map<Any, Set<Any>>,
    disabled: Boolean,
    collapsed: Boolean,
    collapsedWidth: Dp,
    iconSize: Dp,
    collapsedIconSize: Dp,
    inverted: Boolean,
    indent: Dp,
    rootIndent: Dp,
    dropdownSize: NativeDropdownSize,
    renderLabel: (@Composable (NativeMenuNode) -> Unit)?,
    renderIcon: (@Composable (NativeMenuOption) -> Unit)?,
    renderExtra: (@Composable (NativeMenuNode) -> Unit)?,
    expandIcon: (@Composable (NativeMenuOption, Boolean) -> Unit)?,
    optionMap: Map<Any, NativeMenuOption>,
    menuContentCoordinates: LayoutCoordinates?,
    onOptionPositioned: (key: Any, top: Int, bottom: Int) -> Unit,
    onToggleExpand: (Any) -> Unit,
    onSelect: (Any, NativeMenuOption) -> Unit
) {
    // A hidden node returns before anything is rendered, so hiding a group or an option also hides
    // its whole subtree.
    if (!node.show) return

    val tokens = menuTokens(inverted)
    // Only the caller's first level passes a null parentPaddingStart. Every recursive call passes
    // a non-null value, so only roots count as top-level.
    val isTopLevel = parentPaddingStart == null
    val parentStart = parentPaddingStart ?: 0.dp
    // Example with rootIndent 24dp and indent 16dp: a root option gets 24dp and its child option
    // gets 40dp. A group under that child gets 48dp, and an option inside that group gets 56dp.
    // Groups and group members step by only half an indent.
    val derivedPadding = when {
        isTopLevel -> rootIndent
        node is NativeMenuGroupOption -> parentStart + indent / 2
        insideGroup -> parentStart + indent / 2
        else -> parentStart + indent
    }
    // Clamping keeps a negative rootIndent or indent from producing negative start padding.
    val paddingStart = derivedPadding.coerceAtLeast(0.dp)

    when (node) {
        is NativeMenuDividerOption -> {
            // Dividers are hidden in the collapsed root strip.
            if (!(collapsed && isTopLevel)) {
                // The rule uses fixed 18dp side insets rather than paddingStart, so dividers do
                // not shift with nesting depth.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp, vertical = 6.dp)
                        .height(1.dp)
                        .background(tokens.divider)
                )
            }
        }

        is NativeMenuGroupOption -> {
            // Disabled flags accumulate downward: once any ancestor is disabled, every descendant
            // receives disabled = true.
            val mergedDisabled = disabled || node.disabled
            // Only the header is skipped when collapsed. The children below are still rendered, so
            // in the collapsed strip a group's members appear directly in the parent list.
            if (!collapsed) {
                // Group header row; hidden while the menu is collapsed.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 36.dp)
                        .graphicsLayer(alpha = if (mergedDisabled) 0.45f else 1f)
                        .padding(start = paddingStart, top = 6.dp, end = 18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    node.icon?.let {
                        // The group icon box is a fixed 14dp and does not follow iconSize or
                        // collapsedIconSize.
                        Box(modifier = Modifier.size(14.dp), contentAlignment = Alignment.Center) {
                            it.invoke()
                        }
                    }
                    // A custom renderLabel takes precedence over the plain label and gets
                    // weight(1f), so it fills the row's remaining width.
                    if (renderLabel != null) {
                        NativeMenuNoWrapLabel(modifier = Modifier.weight(1f)) { renderLabel(node) }
                    } else {
                        NativeEllipsis(text = node.label, color = tokens.groupText, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                    }
                    (renderExtra?.invoke(node) ?: node.extra?.invoke())
                }
            }
            // Group children receive the group's own padding and insideGroup = true. They keep the
            // current collapsed flag, so top-level handling stays tied to parentPaddingStart being
            // null.
            node.children.forEach { child ->
                NativeVerticalMenuNode(
                    node = child,
                    parentPaddingStart = paddingStart,
                    insideGroup = true,
                    selectedKey = selectedKey,
                    expandedKeys = expandedKeys,
                    descendantsMap = descendantsMap,
                    disabled = mergedDisabled,
                    collapsed = collapsed,
                    collapsedWidth = collapsedWidth,
                    iconSize = iconSize,
                    collapsedIconSize = collapsedIconSize,
                    inverted = inverted,
                    indent = indent,
                    rootIndent = rootIndent,
                    dropdownSize = dropdownSize,
                    renderLabel = renderLabel,
                    renderIcon = renderIcon,
                    renderExtra = renderExtra,
                    expandIcon = expandIcon,
                    onSelect = onSelect,
                    onToggleExpand = onToggleExpand,
                    menuContentCoordinates = menuContentCoordinates,
                    onOptionPositioned = onOptionPositioned,
                    optionMap = optionMap
                )
            }
        }

        is NativeMenuOption -> {
            // Only visible children count. An option whose children are all hidden is treated as a
            // leaf: it can be selected and gets no collapse section.
            val hasChildren = node.children.any { it.show }
            val expanded = node.key in expandedKeys
            // Only leaves can show as selected. An option with visible children matches
            // selectedKey through isPathSelected instead, which checks its descendant set. A key
            // missing from descendantsMap falls back to an empty set, giving false.
            val isSelected = !hasChildren && selectedKey == node.key
            val isPathSelected = selectedKey in (descendantsMap[node.key] ?: emptySet())

            // Collapsed mode + top-level item with children → do NOT expand inline,
            // wrap the option in a dropdown instead. This keeps the collapsed strip
            // compact and turns such items into hover menus that unfold to the right
            // of the sidebar.
            val dropdown = collapsed && isTopLevel && hasChildren

            // The remembered flag survives recompositions. It is written by the dropdown's
            // onShowChange and handed to the option row. It is created whether or not the dropdown
            // is used.
            val dropdownShow = remember { mutableStateOf(false) }

            // The row is wrapped in a lambda so the same content can be placed either as the
            // dropdown's trigger content or inline.
            val optionContent: @Composable () -> Unit = {
                NativeVerticalMenuNodeOption(
                    node = node,
                    selectedLeaf = isSelected,
                    selectedDescendant = isPathSelected,
                    expanded = expanded,
                    disabled = disabled,
                    inverted = inverted,
                    paddingStart = paddingStart,
                    collapsed = collapsed,
                    isRoot = isTopLevel,
                    collapsedWidth = collapsedWidth,
                    iconSize = iconSize,
                    collapsedIconSize = collapsedIconSize,
                    renderLabel = renderLabel,
                    renderIcon = renderIcon,
                    renderExtra = renderExtra,
                    expandIcon = expandIcon,
                    menuContentCoordinates = menuContentCoordinates,
                    onOptionPositioned = onOptionPositioned,
                    hasChildren = hasChildren,
                    onToggleExpand = onToggleExpand,
                    onSelect = onSelect,
                    dropdownShow = dropdownShow,
                )
            }

            if (dropdown) {
                // Collapsed + top-level + has children → dropdown popup.
                val dropdownOptions = menuNodesToDropdown(node.children)

                // The dropdown's disabled flag merges the inherited flag with the node's own flag,
                // matching what the node's children receive.
                NativeDropdown(
                    options = dropdownOptions,
                    value = selectedKey,
                    trigger = NativeDropdownTrigger.Hover,
                    placement = NativeDropdownPlacement.RightStart,
                    disabled = disabled || node.disabled,
                    onShowChange = { dropdownShow.value = it },
                    inverted = inverted,
                    size = dropdownSize,
                    optionIconSizeOverride = NativeMenuDropdownOptionIconSize,
                    onSelect = { key, _ ->
                        optionMap[key]?.let { onSelect(key!!, it) }
                    },
                    content = optionContent
                )
            } else {
                // Expanded mode (or level ≥ 1) → inline option.
                optionContent()
            }

            // The collapse section exists only when there are visible children, matching the leaf
            // rule used for isSelected.
            if (hasChildren) {
                // Because of the !dropdown term, a collapsed root item with children never unfolds
                // inline, even if its key is in expandedKeys. Its children are reached only
                // through the hover dropdown.
                NativeCollapseTransition(show = expanded && !dropdown, durationMillis = 300) {
                    Column {
                        // Nested options always pass collapsed = false, so levels below the root
                        // render as full rows. They also pass insideGroup = false, so they step by
                        // a whole indent.
                        node.children.forEach { child ->
                            NativeVerticalMenuNode(
                                node = child,
                                parentPaddingStart = paddingStart,
                                insideGroup = false,
                                selectedKey = selectedKey,
                                expandedKeys = expandedKeys,
                                descendantsMap = descendantsMap,
                                disabled = disabled || node.disabled,
                                collapsed = false,
                                collapsedWidth = collapsedWidth,
                                iconSize = iconSize,
                                collapsedIconSize = collapsedIconSize,
                                inverted = inverted,
                                indent = indent,
                                rootIndent = rootIndent,
                                dropdownSize = dropdownSize,
                                renderLabel = renderLabel,
                                renderIcon = renderIcon,
                                renderExtra = renderExtra,
                            expandIcon = expandIcon,
                            onSelect = onSelect,
                                onToggleExpand = onToggleExpand,
                                menuContentCoordinates = menuContentCoordinates,
                                onOptionPositioned = onOptionPositioned,
                                optionMap = optionMap
                            )
                        }
                    }
                }
            }
        }
    }
}
