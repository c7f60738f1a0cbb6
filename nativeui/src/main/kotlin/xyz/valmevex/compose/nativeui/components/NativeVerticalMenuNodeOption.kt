/*
 * Renders one option row of a vertical menu and builds the dropdown callbacks for it.
 * NativeVerticalMenuNodeOption forwards its state to NativeVerticalMenuItem and reports positions
 * and clicks using the option's key. The shared dropdownShow state links the pieces: the toggle
 * factory writes to it, and the row reads it to stay highlighted. The select factory maps a
 * dropdown key back to its NativeMenuOption.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp

// Label wrappers, the vertical option item content and the dropdown callbacks used by the
// horizontal and vertical menu nodes. The labels are rendered under the content colour.
@Composable
private fun NativeHorizontalMenuItemLabel(
    textColor: State<Color>,
    renderLabel: @Composable (NativeMenuNode) -> Unit,
    node: NativeMenuNode,
) {
    // Reading textColor.value here subscribes this label to the State, so a colour change
    // recomposes only the label.
    CompositionLocalProvider(
        LocalContentColor provides textColor.value
    ) {
        renderLabel(node)
    }
}

@Composable
private fun NativeVerticalMenuNodeLabel(
    tokens: ResolvedMenuTokens,
    renderLabel: @Composable (NativeMenuNode) -> Unit,
    node: NativeMenuNode,
) {
    // The group text colour is a fixed token, so it is not wrapped in State like the horizontal
    // label's colour.
    CompositionLocalProvider(
        LocalContentColor provides tokens.groupText
    ) {
        renderLabel(node)
    }
}

@Composable
internal fun NativeVerticalMenuNodeOption(
    node: NativeMenuOption,
    selectedLeaf: Boolean,
    selectedDescendant: Boolean,
    expanded: Boolean,
    disabled: Boolean,
    inverted: Boolean,
    paddingStart: Dp,
    collapsed: Boolean,
    isRoot: Boolean,
    collapsedWidth: Dp,
    iconSize: Dp,
    collapsedIconSize: Dp,
    renderLabel: (@Composable (NativeMenuNode) -> Unit)?,
    renderIcon: (@Composable (NativeMenuOption) -> Unit)?,
    renderExtra: (@Composable (NativeMenuNode) -> Unit)?,
    expandIcon: (@Composable (NativeMenuOption, Boolean) -> Unit)?,
    menuContentCoordinates: LayoutCoordinates?,
    onOptionPositioned: ((Any, Int, Int) -> Unit)?,
    hasChildren: Boolean,
    onToggleExpand: (Any) -> Unit,
    onSelect: (Any, NativeMenuOption) -> Unit,
    dropdownShow: MutableState<Boolean>,
) {
    // Only root rows can render collapsed, so nested rows keep full width even while the menu is
    // collapsed.
    NativeVerticalMenuItem(
        option = node,
        selectedLeaf = selectedLeaf,
        selectedDescendant = selectedDescendant,
        expanded = expanded,
        disabled = disabled || node.disabled,
        inverted = inverted,
        paddingStart = paddingStart,
        collapsed = collapsed && isRoot,
        collapsedWidth = collapsedWidth,
        iconSize = iconSize,
        collapsedIconSize = collapsedIconSize,
        forceHighlighted = dropdownShow.value,
        renderLabel = renderLabel,
        renderIcon = renderIcon,
        renderExtra = renderExtra,
        expandIcon = expandIcon,
        menuContentCoordinates = menuContentCoordinates,
        onPositioned = { top, bottom -> onOptionPositioned?.invoke(node.key, top, bottom) },
        onClick = {
            // A collapsed root with children opens its dropdown instead of expanding inline
            if (hasChildren && (!collapsed || !isRoot)) {
                // Expansion ignores both disabled flags, so a disabled parent can still be opened.
                // For a collapsed root with children, neither branch runs.
                onToggleExpand(node.key)
            } else if (!hasChildren && !disabled && !node.disabled) {
                // Selection is limited to enabled leaves, checking both the passed-in flag and the
                // option's own flag.
                onSelect(node.key, node)
            }
        },
    )
}

/**
 * Returns a setter in which true shows the dropdown and false hides it.
 */
private fun nativeVerticalMenuNodeDropdownToggle(
    dropdownShow: MutableState<Boolean>,
): (Boolean) -> Unit = {
    dropdownShow.value = it
}

/**
 * The dropdown's own option argument is discarded in favour of the map entry for the key. A key
 * missing from optionMap is dropped, so onSelect is not called.
 */
private fun nativeVerticalMenuNodeDropdownSelect(
    optionMap: Map<Any, NativeMenuOption>,
    onSelect: (Any, NativeMenuOption) -> Unit,
): (Any, NativeDropdownOption) -> Unit = { key, _ ->
    optionMap[key]?.let { onSelect(key, it) }
}
