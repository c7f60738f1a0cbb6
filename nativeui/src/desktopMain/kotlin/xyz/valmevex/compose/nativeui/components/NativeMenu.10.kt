/*
 * Renders menu entries for a native-style menu: plain dropdown rows, horizontal bar items with
 * leading and trailing slots, icon wrappers and labels, plus helpers that flatten nested options
 * into leaf lists. NativeHorizontalMenuNode_TCVpFMg is the entry point for a bar entry and picks
 * one of three paths: an icon-only box for nodes that are not NativeMenuOption, a plain clickable
 * item for leaves, or an item wrapped in NativeDropdown for nodes with children, whose picks are
 * resolved through optionMap. The active highlight comes from the caller's selectedKey and
 * descendantsMap, and every path reports its width in pixels through onMeasured. Text, icon and
 * background colours are animated over 250 ms from the disabled, active, hovered and focused
 * flags. An icon counts as present only when it is not the shared empty lambda.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * key identifies a node for selection, descendantsMap and optionMap lookups, so keys are expected
 * to be unique across the tree.
 */
@Immutable
interface NativeMenuNode {
    val key: Any
    val value: Any
    val disabled: Boolean
    val readonly: Boolean
    val label: String
    /**
     * A non-empty list turns a node into a section header in renderNode and a dropdown trigger in
     * the horizontal bar, and flattenNodeOptions drops such parents in favour of their leaves.
     */
    val children: ImmutableList<NativeMenuNode>
    /**
     * Compared by reference against EmptyMenuIcon in menuNodeHasIcon, so a different lambda that
     * draws nothing still counts as having an icon.
     */
    val icon: (@Composable () -> Unit)
}

/**
 * As a data class, equals and hashCode cover every property, including the icon lambda, so two
 * options with the same key but separately created icon lambdas are not equal.
 */
@Immutable
data class NativeMenuOption(
    override val key: Any,
    override val value: Any,
    override val disabled: Boolean = false,
    override val readonly: Boolean = false,
    override val label: String = "",
    override val children: ImmutableList<NativeMenuNode> = emptyList<NativeMenuNode>().toImmutableList(),
    override val icon: (@Composable () -> Unit) = EmptyMenuIcon,
) : NativeMenuNode

/**
 * This one shared instance is both the default icon and the reference menuNodeHasIcon compares
 * against; it must stay a single top-level value for that identity check to work.
 */
private val EmptyMenuIcon: @Composable () -> Unit = {}

enum class NativeMenuBehavior {
    NavLinks, Selector
}

@Composable
internal fun <T> NativeDropdownMenuItem(
    label: String,
    value: T,
    disabled: Boolean = false,
    inverted: Boolean = false,
    elevation: Float = 0f,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onSelect: (T) -> Unit,
) {
    // One source is shared by hoverable, focusable and clickable, so the hovered and focused flags
    // below reflect this row alone.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val focused by interactionSource.collectIsFocusedAsState()
    // Disabling only turns off the click; hover and focus are still tracked, and the background
    // ignores them for disabled rows.
    val clickable = !disabled
    val textColor by animateColorAsState(
        targetValue = if (disabled) {
            disabledText(inverted)
        } else if (inverted) {
            Color.Black
        } else {
            subtleText()
        },
        animationSpec = androidx.compose.animation.core.tween(250),
        label = "menu-item-text"
    )
    // Disabled is checked first, so a disabled item never shows a hover or focus fill.
    val background by animateColorAsState(
        targetValue = if (disabled) {
            Color.Transparent
        } else if (hovered || focused) {
            if (inverted) Color.White.copy(alpha = 0.42f) else AccentBlue.copy(alpha = 0.16f)
        } else {
            Color.Transparent
        },
        animationSpec = androidx.compose.animation.core.tween(250),
        label = "menu-item-bg"
    )
    // Clip comes before background so the hover fill follows the 10dp rounded corners rather than
    // the square bounds.
    val shape = RoundedCornerShape(10.dp)
    // Clicks use indication = null, so there is no ripple and the animated background is the only
    // visual feedback.
    Row(
        modifier = Modifier
            .then(modifier)
            .clip(shape)
            .background(background)
            .hoverable(interactionSource)
            .focusable(interactionSource = interactionSource)
            .clickable(
                enabled = clickable,
                indication = null,
                interactionSource = interactionSource,
            ) { onSelect(value) }
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        NativeText(
            text = label,
            color = textColor,
            style = TextStyle.Default
        )
    }
}

/**
 * onMeasured receives the box width in pixels every time its size changes, and is skipped when
 * null.
 */
@Composable
private fun NativeMenuIcon(
    icon: @Composable () -> Unit,
    color: Color = Color.Unspecified,
    onMeasured: ((Int) -> Unit)? = null,
) {
    // Color.Unspecified means "use the theme primary" for content drawn inside the icon.
    val resolvedColor = if (color != Color.Unspecified) {
        color
    } else {
        LocalNativeTheme.current.palette.primary
    }
    Box(
        modifier = Modifier
            .onSizeChanged { size -> onMeasured?.invoke(size.width) },
        contentAlignment = Alignment.Center
    ) {
        // Icon content that reads LocalContentColor gets the resolved colour, so an unspecified
        // colour becomes the theme primary.
        CompositionLocalProvider(LocalContentColor provides resolvedColor) {
            icon()
        }
    }
}

@Composable
private fun menuOptionIcon(option: NativeMenuOption, color: Color = Color.Unspecified) {
    // Trace: with color Unspecified, NativeMenuIcon provides the theme primary and the inner
    // lambda re-reads LocalContentColor, so option.icon sees primary; with an explicit colour both
    // layers provide that colour.
    NativeMenuIcon(
        icon = {
            val c = if (color == Color.Unspecified) LocalContentColor.current else color
            CompositionLocalProvider(LocalContentColor provides c) {
                option.icon()
            }
        },
        color = color,
    )
}

@Composable
private fun menuNodeHasIcon(node: NativeMenuNode): Boolean {
    val iconValue = node.icon

    val emptyIcon: @Composable () -> Unit = EmptyMenuIcon

    // Reference inequality is used because lambdas have no structural equality; only the exact
    // EmptyMenuIcon instance means no icon.
    return iconValue !== emptyIcon
}

@Composable
private fun <T> LazyItemScope.renderNode(
    node: NativeMenuNode,
    renderItem: @Composable (NativeMenuNode) -> Unit,
) {
    // Children are checked first, so a node with children is shown as a section header even if it
    // is disabled. Disabled leaves render as plain text with no click handling.
    when {
        node.children.isNotEmpty() -> {
            Box(Modifier.padding(top = 8.dp, start = 8.dp, end = 8.dp)) {
                NativeText(node.label, style = LocalNativeTypography.current.captionStrong, color = subtleText())
            }
        }

        node.disabled -> {
            Box(
                Modifier
                    .padding(horizontal = 10.dp, vertical = 8.dp)
                    .fillMaxWidth(),
            ) {
                NativeText(
                    node.label,
                    color = disabledText(),
                    style = LocalNativeTypography.current.captionStrong,
                )
            }
        }

        else -> {
            // Only enabled leaves reach renderItem, so the caller's renderer never needs to handle
            // headers or disabled entries.
            renderItem(node)
        }
    }
}

/**
 * Groups are expanded recursively in order. Items that are neither an option nor a group are
 * skipped without error, and an empty list gives an empty result.
 */
private fun flattenMenuOptions(options: List<Any>): List<NativeMenuOption> {
    val result = mutableListOf<NativeMenuOption>()

    fun flatten(items: List<Any>) {
        items.forEach { item ->
            when (item) {
                is NativeMenuOption -> {
                    result += item

                }

                is NativeMenuGroup -> {
                    flatten(item.options)
                }
            }
        }
    }

    flatten(options)
    return result
}

/**
 * Only leaves are kept, in depth-first order; parents with children are dropped. For example,
 * [A(B, C), D] becomes [B, C, D].
 */
private fun flattenNodeOptions(nodes: List<NativeMenuNode>): List<NativeMenuNode> {
    val result = mutableListOf<NativeMenuNode>()

    fun flatten(items: List<NativeMenuNode>) {
        items.forEach { node ->
            if (node.children.isEmpty()) {
                result += node
            } else {
                // Recursion has no depth limit and follows the tree as given, so a node that is
                // reachable from its own children would never end.
                flatten(node.children.toList())
            }
        }
    }

    flatten(nodes)
    return result
}

/**
 * Same walk as flattenMenuOptions: options are kept, groups are recursed into, and anything else
 * is ignored.
 */
private fun flattenNodeMenuOptions(options: List<Any>): List<NativeMenuOption> {
    val result = mutableListOf<NativeMenuOption>()

    fun flatten(items: List<Any>) {
        items.forEach { item ->
            when (item) {
                is NativeMenuOption -> {
                    result += item

                }

                is NativeMenuGroup -> {
                    flatten(item.options)
                }
            }
        }
    }

    flatten(options)
    return result
}

@Suppress("UNUSED_PARAMETER")
@Composable
internal fun NativeHorizontalMenuItem_lYrZsNM(
    node: NativeMenuNode,
    label: String,
    active: Boolean = false,
    disabled: Boolean = false,
    inverted: Boolean = false,
    elevation: Float = 0f,
    expanded: Boolean = false,
    renderLabel: @Composable (NativeMenuNode) -> Unit = { menuNodeLabel(it, inverted) },
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
    onSelect: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val focused by interactionSource.collectIsFocusedAsState()
    val hasLeading = leading != null

    val hasTrailing = trailing != null
    // A zero radius makes the clip a plain rectangle, unlike the 10dp rounded dropdown rows.
    val itemShape = RoundedCornerShape(0.dp)

    val textColor by animateColorAsState(
        targetValue = if (disabled) disabledText(inverted)
        else if (active) {
            if (inverted) Color.White else AccentBlue
        } else {
            if (inverted) Color.White.copy(alpha = 0.82f) else subtleText()
        },
        animationSpec = androidx.compose.animation.core.tween(250),
        label = "horizontal-menu-text"
    )

    // Like the text, a disabled item takes the disabled colour, so the icon and label match while
    // disabled.
    val iconColor by animateColorAsState(
        targetValue = if (disabled) disabledText(inverted)
        else if (active) {
            if (inverted) Color.White else AccentBlue
        } else {
            // In the idle state the icon takes the text colour, which is itself animated, so it
            // follows the text transition rather than jumping.
            textColor
        },
        animationSpec = androidx.compose.animation.core.tween(250),
        label = "horizontal-menu-icon"
    )
    // Active is checked before hover or focus, so hovering over the selected item keeps the active
    // fill instead of the lighter hover tint.
    val background by animateColorAsState(
        targetValue = if (disabled) Color.Transparent
        else if (active) {
            if (inverted) Color.White.copy(alpha = 0.26f) else AccentBlue.copy(alpha = 0.14f)
        } else if (hovered || focused) {
            if (inverted) Color.White.copy(alpha = 0.12f) else subtleText().copy(alpha = 0.08f)
        } else {
            Color.Transparent
        },
        animationSpec = androidx.compose.animation.core.tween(250),
        label = "horizontal-menu-bg"
    )

    // The outer padding sits before hoverable and clickable, so the 5dp by 3dp margin is painted
    // by the background but does not react to the pointer; only the inner area hovers and clicks.
    Row(
        modifier = Modifier
            .then(modifier)
            .clip(itemShape)
            .background(background)
            .padding(horizontal = 5.dp, vertical = 3.dp)
            .hoverable(interactionSource)
            .focusable(interactionSource = interactionSource)
            .clickable(
                enabled = !disabled,
                indication = null,
                interactionSource = interactionSource,
            ) { onSelect() }
            .padding(horizontal = 5.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) gives the icon and label row all the width left over, which pushes the
        // trailing content to the right edge.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            if (hasLeading) {
                // The leading slot is sized from the theme's menu icon size, so large icon content
                // is bounded by that box.
                Box(
                    modifier = Modifier.size(LocalNativeTheme.current.iconSizeFor(LocalNativeTheme.current.component.menu.iconSize)),
                ) {
                    val finalIconColor = iconColor
                    CompositionLocalProvider(
                        LocalContentColor provides finalIconColor
                    ) {
                        leading?.invoke()
                    }
                }
            }
            val finalTextColor = textColor
            CompositionLocalProvider(
                LocalContentColor provides finalTextColor
            ) {
                // The label renderer reads the animated text colour from LocalContentColor, which
                // the default menuNodeLabel ignores in favour of its own colour.
                renderLabel(node)
            }
        }
        if (hasTrailing) {
            trailing?.invoke()
        }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
private fun <T : Any> menuNodeLabel(node: T, inverted: Boolean) {
    // The option branch comes before the interface branch, but both yield the label; only other
    // types fall back to toString().
    val text = when (node) {
        is NativeMenuOption -> node.label
        is NativeMenuNode -> node.label
        else -> node.toString()
    }
    // Inverted labels use the palette's inverse colour; others use the subtle text colour,
    // whatever the item's active state.
    NativeText(
        text = text,
        color = if (inverted) LocalNativeTheme.current.palette.inverse else subtleText(),
        style = LocalNativeTypography.current.label
    )
}

@Composable
internal fun NativeHorizontalMenuNode_TCVpFMg(
    node: NativeMenuNode,
    selectedKey: Any?,
    descendantsMap: Map<Any, Set<Any>>,
    optionMap: Map<Any, NativeMenuOption>,
    disabled: Boolean,
    dropdownPlacement: NativeDropdownPlacement,
    dropdownSize: NativeDropdownSize,
    inverted: Boolean,
    elevation: Float,
    renderLabel: @Composable (NativeMenuNode) -> Unit,
    renderIcon: (@Composable (NativeMenuNode) -> Unit)?,
    renderExtra: (@Composable (NativeMenuNode) -> Unit)?,
    onMeasured: (Int) -> Unit,
    onSelect: (Any, NativeMenuNode) -> Unit
) {
    // Nodes that are not options only show their icon
    if (node !is NativeMenuOption) {
        val icon = node.icon
        // The width is still reported for icon-only nodes, so the caller's layout sees every
        // entry, not just options.
        Box(modifier = Modifier.onSizeChanged { size -> onMeasured(size.width) }) {
            NativeMenuIcon(icon = { icon() })
        }
        return
    }

    // hasChildren picks the plain item or the dropdown branch, and is also captured by both
    // onSelect guards below.
    val hasChildren = node.children.isNotEmpty()
    // Active when this node is selected, or when the selected key is one of its descendants. For
    // example, if descendantsMap[A] = {B, C} and selectedKey is C, A is shown active. A null
    // selection never matches through the map.
    val isActive = selectedKey == node.key ||
        (selectedKey != null && descendantsMap[node.key]?.contains(selectedKey) == true)
    // A supplied renderIcon replaces the node's own icon; otherwise the node's icon lambda is
    // used when it is not the default empty one, and no leading slot is shown.
    val leading: (@Composable () -> Unit)? = if (renderIcon != null) {
        { renderIcon(node) }
    } else if (menuNodeHasIcon(node)) {
        { node.icon() }
    } else {
        null
    }
    // Trailing content exists only when renderExtra is given, so the item shows no trailing slot
    // by default.
    val trailing: (@Composable () -> Unit)? = renderExtra?.let { @Composable { it(node) } }

    // Both branches set the same onSizeChanged modifier on the item, so onMeasured reports the
    // width of the visible bar item whether or not it opens a dropdown.
    if (!hasChildren) {
        NativeHorizontalMenuItem_lYrZsNM(
            node = node,
            label = node.label,
            active = isActive,
            disabled = disabled || node.disabled,
            inverted = inverted,
            elevation = elevation,
            renderLabel = renderLabel,
            leading = leading,
            trailing = trailing,
            modifier = Modifier.onSizeChanged { size -> onMeasured(size.width) },
            onSelect = {
                if (!hasChildren && !disabled && !node.disabled) {
                    // Repeats the disabled checks although clickable is already disabled, so the
                    // call happens only for an enabled leaf.
                    onSelect(node.key, node)
                }
            }
        )
    } else {
        // Nodes with children open a dropdown with their options
        var dropdownShow by remember { mutableStateOf(false) }
        // The open flag is remembered per node, so each parent keeps its own dropdown state. A
        // picked key missing from optionMap does nothing, so optionMap must hold every selectable
        // child key.
        NativeDropdown(
            options = node.children,
            show = dropdownShow,
            placement = dropdownPlacement,
            size = dropdownSize,
            onShowChange = { dropdownShow = it },
            onSelect = { key, _ ->
                optionMap[key]?.let { onSelect(key, it) }
            },
        ) {
            // Because hasChildren is true here, the guard in this onSelect is always false:
            // clicking the parent never selects it, and selection happens only through the
            // dropdown's onSelect.
            NativeHorizontalMenuItem_lYrZsNM(
                node = node,
                label = node.label,
                active = isActive,
                disabled = disabled || node.disabled,
                inverted = inverted,
                elevation = elevation,
                expanded = dropdownShow,
                renderLabel = renderLabel,
                leading = leading,
                trailing = trailing,
                modifier = Modifier.onSizeChanged { size -> onMeasured(size.width) },
                onSelect = {
                    if (!hasChildren && !disabled && !node.disabled) {
                        // Never reached in this branch; the parent key is reported only as an
                        // ancestor, through isActive.
                        onSelect(node.key, node)
                    }
                }
            )
        }
    }
}
