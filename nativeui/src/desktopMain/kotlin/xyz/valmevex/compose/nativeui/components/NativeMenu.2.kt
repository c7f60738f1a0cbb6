/*
 * Renders one node of a horizontal menu bar according to the node's kind. An option with visible
 * children, and every group, becomes a hover-triggered NativeDropdown; its trigger content is
 * built by childDropdownContent or groupDropdownContent. An option without visible children
 * renders directly through menuItemContent, and a divider renders nothing. A dropdown selection
 * reaches onSelect only after its key is found in optionMap. Each dropdown's open state lives in a
 * remembered flag that is updated by onVisibleChange and passed to the trigger content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Fixed icon size for options listed inside dropdowns, kept apart from the iconSize parameter that
 * sizes the top-level item.
 */
private val NativeMenuDropdownOptionIconSize = 14.dp

@Composable
private fun NativeHorizontalMenuNode(
    node: NativeMenuNode,
    selectedKey: Any?,
    descendantsMap: Map<Any?, Set<Any?>>,
    optionMap: Map<Any, NativeMenuOption>,
    disabled: Boolean,
    dropdownPlacement: NativeDropdownPlacement,
    dropdownSize: NativeDropdownSize,
    inverted: Boolean,
    iconSize: Dp,
    renderLabel: @Composable (NativeMenuNode) -> Unit,
    renderIcon: (@Composable (NativeMenuOption) -> Unit)?,
    renderExtra: (@Composable (NativeMenuNode) -> Unit)?,
    onMeasured: (Int) -> Unit,
    onSelect: (Any?, NativeMenuOption) -> Unit,
) = when (node) {
    is NativeMenuOption -> {
        // Only children with show set count, so an option whose children are all hidden renders as
        // a plain item with no dropdown.
        val hasChildren = node.children.any { it.show }
        // Active when the selected key is this option's own key or one of its descendants. For
        // example, with selectedKey "b" and descendantsMap["a"] = {"b", "c"}, option "a" is
        // active. A missing map entry becomes an empty set, leaving only the direct match.
        val isActive = selectedKey == node.key || selectedKey in descendantsMap[node.key].orEmpty()

        // A caller-supplied renderIcon takes precedence over the node's own icon, and the result
        // is null when neither exists.
        val renderedIcon: (@Composable () -> Unit)? = when {
            renderIcon != null -> { { renderIconContent(renderIcon, node) } }
            node.icon != null -> { { defaultIconContent(node) } }
            else -> null
        }
        // A caller-supplied renderExtra overrides node.extra; otherwise node.extra is passed
        // through as is, including null.
        val renderedExtra: (@Composable () -> Unit)? = when {
            renderExtra != null -> { { renderExtraContent(renderExtra, node) } }
            else -> node.extra
        }

        // Used only in the leaf branch below; the dropdown branch builds its trigger through
        // childDropdownContent instead.
        val menuItem: @Composable () -> Unit = {
            menuItemContent(
                node = node,
                isActive = isActive,
                disabled = disabled,
                inverted = inverted,
                iconSize = iconSize,
                renderLabel = renderLabel,
                renderedIcon = renderedIcon,
                renderedExtra = renderedExtra,
                onMeasured = onMeasured,
                hasChildren = hasChildren,
                onSelect = onSelect,
            )
        }

        if (hasChildren) {
            // Tracks whether this option's dropdown is open, written by onVisibleChange and handed
            // to the trigger content.
            val showDropdown = remember { mutableStateOf(false) }
            val dropdownOptions = menuNodesToDropdown(node.children)

            // Disabled when either the whole menu or this option is disabled. A selected key with
            // no entry in optionMap is silently ignored.
            NativeDropdown(
                options = dropdownOptions,
                disabled = disabled || node.disabled,
                trigger = NativeDropdownTrigger.Hover,
                dropdownPlacement = dropdownPlacement,
                size = dropdownSize,
                optionIconSize = NativeMenuDropdownOptionIconSize,
                selectedKey = selectedKey,
                inverted = inverted,
                optionFontSize = 14,
                onVisibleChange = { showDropdown.value = it },
                onOptionSelected = { key, _ ->
                    optionMap[key]?.let { onSelect(key, it) }
                },
            ) {
                childDropdownContent(
                    node = node,
                    isActive = isActive,
                    disabled = disabled,
                    inverted = inverted,
                    iconSize = iconSize,
                    renderLabel = renderLabel,
                    renderedIcon = renderedIcon,
                    renderedExtra = renderedExtra,
                    onMeasured = onMeasured,
                    hasChildren = hasChildren,
                    onSelect = onSelect,
                    showDropdown = showDropdown,
                )
            }
        } else {
            menuItem()
        }

    }

    is NativeMenuGroupOption -> {
        val showDropdown = remember { mutableStateOf(false) }
        // Each child of the group is converted individually, whereas an option's children are
        // converted as a whole list by menuNodesToDropdown.
        val dropdownOptions = node.children.map(::menuOptionToDropdown)

        // Only the menu-wide disabled flag is applied here; the group node's own state is not
        // consulted.
        NativeDropdown(
            options = dropdownOptions,
            disabled = disabled,
            trigger = NativeDropdownTrigger.Hover,
            dropdownPlacement = dropdownPlacement,
            size = dropdownSize,
            optionIconSize = NativeMenuDropdownOptionIconSize,
            selectedKey = selectedKey,
            inverted = inverted,
            optionFontSize = 14,
            onVisibleChange = { showDropdown.value = it },
            onOptionSelected = { key, _ ->
                optionMap[key]?.let { onSelect(key, it) }
            },
        ) {
            // Receives selectedKey and descendantsMap rather than a precomputed isActive value,
            // unlike the option branch.
            groupDropdownContent(
                node = node,
                disabled = disabled,
                inverted = inverted,
                iconSize = iconSize,
                renderLabel = renderLabel,
                onMeasured = onMeasured,
                selectedKey = selectedKey,
                descendantsMap = descendantsMap,
                showDropdown = showDropdown,
            )
        }
    }


    is NativeMenuDividerOption -> Unit
}
