/*
 * Helpers behind the native dropdown walk the tree of dropdown nodes, merge per-node props and
 * host the popup. menuHasSubmenu and findDropdownActivePath both recurse through groups, and in
 * findDropdownActivePath groups add no key of their own. mergeDropdownNodeProps layers an override
 * onto a base set of props. NativeDropdownPopupHost passes popup properties on to
 * NativePopupTransitionHost and uses a zero exit duration when animation is off.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

/**
 * True when a shown option has at least one shown child, or a shown group holds such an option.
 */
internal fun menuHasSubmenu(options: List<NativeDropdownNode>): Boolean =
    options.any { node ->
        when (node) {
            is NativeDropdownOption ->
                node.show && node.children.any { child ->
                    when (child) {
                        is NativeDropdownOption -> child.show
                        is NativeDropdownGroupOption -> child.show
                        is NativeDropdownDividerOption -> child.show
                        is NativeDropdownRenderOption -> child.show
                    }
                }

            is NativeDropdownGroupOption -> node.show && menuHasSubmenu(node.children)
            is NativeDropdownDividerOption,
            is NativeDropdownRenderOption,
                -> false
        }
    }

/**
 * Depth-first search in list order, so the earliest match wins when keys repeat; an option's own
 * key is checked before its children. For example, value "b" held by a child of option "a" yields
 * ["a", "b"].
 */
internal fun findDropdownActivePath(
    options: List<NativeDropdownNode>,
    value: Any?,
): List<Any?> {
    // A null value never matches, even an option whose key is null.
    if (value == null) return emptyList()
    for (node in options) {
        when (node) {
            is NativeDropdownOption -> {
                if (node.key == value) return listOf(node.key)
                // An empty child path means nothing below matched, so empty doubles as "not
                // found".
                val childPath = findDropdownActivePath(node.children, value)
                if (childPath.isNotEmpty()) return listOf(node.key) + childPath
            }

            is NativeDropdownGroupOption -> {
                val childPath = findDropdownActivePath(node.children, value)
                // Groups carry no key, so a match inside one is passed up unchanged.
                if (childPath.isNotEmpty()) return childPath
            }

            is NativeDropdownDividerOption,
            is NativeDropdownRenderOption,
                -> Unit
        }
    }
    return emptyList()
}

// Handlers present on both sides are chained, base first; otherwise the override wins.
internal fun mergeDropdownNodeProps(
    base: NativeDropdownNodeProps?,
    override: NativeDropdownNodeProps?,
): NativeDropdownNodeProps? {
    if (base == null && override == null) return null
    // Base modifiers come first, then the override's; a missing side contributes the empty
    // Modifier.
    val modifier = (base?.modifier ?: Modifier).then(override?.modifier ?: Modifier)
    // If both sides set onClick, the result is one lambda that calls base and then override.
    val onClick = when {
        base?.onClick != null && override?.onClick != null -> {
            {
                base.onClick.invoke()
                override.onClick.invoke()
            }
        }

        else -> override?.onClick ?: base?.onClick
    }
    val onPress = when {
        base?.onPress != null && override?.onPress != null -> {
            {
                base.onPress.invoke()
                override.onPress.invoke()
            }
        }

        else -> override?.onPress ?: base?.onPress
    }
    val onSecondaryClick = when {
        base?.onSecondaryClick != null && override?.onSecondaryClick != null -> {
            { offset: Offset ->
                base.onSecondaryClick.invoke(offset)
                override.onSecondaryClick.invoke(offset)
            }
        }

        else -> override?.onSecondaryClick ?: base?.onSecondaryClick
    }
    // Returns non-null whenever either input exists; a handler absent on both sides stays null.
    return NativeDropdownNodeProps(
        modifier = modifier,
        onClick = onClick,
        onPress = onPress,
        onSecondaryClick = onSecondaryClick,
    )
}

/**
 * remember keeps the same controller across recompositions of the caller.
 */
@Composable
fun rememberNativeDropdownController(): NativeDropdownController = remember { NativeDropdownController() }

@Composable
internal fun NativeDropdownPopupHost(
    show: Boolean,
    animated: Boolean,
    popupPositionProvider: PopupPositionProvider,
    properties: PopupProperties = PopupProperties(),
    onDismissRequest: () -> Unit,
    content: @Composable (Boolean) -> Unit,
) {
    // With animation off, the exit duration is 0 rather than NativeDropdownUnmountDelayMillis.
    NativePopupTransitionHost(
        visible = show,
        popupPositionProvider = popupPositionProvider,
        focusable = properties.focusable,
        dismissOnBackPress = properties.dismissOnBackPress,
        dismissOnClickOutside = properties.dismissOnClickOutside,
        clippingEnabled = properties.clippingEnabled,
        exitDurationMillis = if (animated) NativeDropdownUnmountDelayMillis else 0,
        onDismissRequest = onDismissRequest,
        content = content,
    )
}
