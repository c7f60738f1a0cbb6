/*
 * Supports a native dropdown by walking its tree of options, groups, dividers and render nodes to
 * check visibility and find the key path to a selected value. It also merges per-node props so
 * that callbacks from both sources run, and wires a controller's open, close and toggle actions.
 * Finally, it hosts the popup. Install and uninstall should be called with the same actions
 * object, because uninstall compares the actions by identity.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

// A menu has a submenu when a visible option has visible children or a visible group holds such an option.
private fun menuHasSubmenu(options: List<NativeDropdownNode>): Boolean = options.any { node ->
    when (node) {
        is NativeDropdownOption -> node.show && node.children.any { child -> child.isVisible() }
        is NativeDropdownGroupOption -> node.show && menuHasSubmenu(node.children)
        is NativeDropdownDividerOption,
        is NativeDropdownRenderOption -> false
    }
}

/**
 * Searches depth-first and the first match wins, returning the keys from the top-level option down
 * to the matching one. For example, if option A has child B whose key equals value, the result is
 * [A, B]. A null value or no match gives an empty list, and the show flags are not consulted.
 */
private fun findDropdownActivePath(options: List<NativeDropdownNode>, value: Any?): List<Any?> {
    if (value == null) return emptyList()
    for (node in options) {
        when (node) {
            is NativeDropdownOption -> {
                if (node.key == value) return listOf(node.key)
                val childPath = findDropdownActivePath(node.children, value)
                // A match deeper down is prefixed with this option's key, so the path names every
                // enclosing option.
                if (childPath.isNotEmpty()) return listOf(node.key) + childPath
            }
            is NativeDropdownGroupOption -> {
                // Groups contribute no key of their own and only pass a child's path through.
                val childPath = findDropdownActivePath(node.children, value)
                if (childPath.isNotEmpty()) return childPath
            }
            is NativeDropdownDividerOption,
            is NativeDropdownRenderOption -> Unit
        }
    }
    return emptyList()
}

/**
 * Each node type reports its own show flag.
 */
internal fun NativeDropdownNode.isVisible(): Boolean = when (this) {
    is NativeDropdownOption -> show
    is NativeDropdownGroupOption -> show
    is NativeDropdownDividerOption -> show
    is NativeDropdownRenderOption -> show
}

private fun mergeDropdownNodeProps(
    base: NativeDropdownNodeProps?,
    override: NativeDropdownNodeProps?,
): NativeDropdownNodeProps? {
    // Returns null only when both sides are null, so a single non-null side still produces fresh
    // props.
    if (base == null && override == null) {
        return null
    }
    // The base modifier is chained before the override modifier. For each callback, a new lambda
    // runs base then override when both exist, and otherwise the one present is used, with
    // override taking priority.
    return NativeDropdownNodeProps(
        modifier = (base?.modifier ?: Modifier).then(override?.modifier ?: Modifier),
        onClick = if (base?.onClick != null && override?.onClick != null) {
            {
                base.onClick.invoke()
                override.onClick.invoke()
            }
        } else {
            override?.onClick ?: base?.onClick
        },
        onPress = if (base?.onPress != null && override?.onPress != null) {
            {
                base.onPress.invoke()
                override.onPress.invoke()
            }
        } else {
            override?.onPress ?: base?.onPress
        },
        onSecondaryClick = if (base?.onSecondaryClick != null && override?.onSecondaryClick != null) {
            { offset ->
                base.onSecondaryClick.invoke(offset)
                override.onSecondaryClick.invoke(offset)
            }
        } else {
            override?.onSecondaryClick ?: base?.onSecondaryClick
        },
    )
}

@Composable
public fun rememberNativeDropdownController(): NativeDropdownController =
    remember { NativeDropdownController() }

/**
 * A later install replaces whatever actions were installed before.
 */
public fun NativeDropdownController.install(actions: NativeDropdownControllerActions) {
    openAction = actions.open
    closeAction = actions.close
    toggleAction = actions.toggle
}

// Only clears actions that are still the ones installed from these actions.
public fun NativeDropdownController.uninstall(actions: NativeDropdownControllerActions) {
    // The identity check keeps the removal of older actions from clearing actions installed after
    // them.
    if (openAction === actions.open) openAction = null
    if (closeAction === actions.close) closeAction = null
    if (toggleAction === actions.toggle) toggleAction = null
}

@Composable
private fun NativeDropdownPopupHost(
    show: Boolean,
    animated: Boolean,
    popupPositionProvider: PopupPositionProvider,
    properties: PopupProperties = PopupProperties(),
    onDismissRequest: () -> Unit,
    content: @Composable (Boolean) -> Unit,
) {
    // The properties are passed field by field, and the animated flag becomes a 190 ms transition
    // or 0 ms when it is off.
    NativePopupTransitionHost(
        show = show,
        popupPositionProvider = popupPositionProvider,
        focusable = properties.focusable,
        dismissOnBackPress = properties.dismissOnBackPress,
        dismissOnClickOutside = properties.dismissOnClickOutside,
        clippingEnabled = properties.clippingEnabled,
        transitionDurationMs = if (animated) 190 else 0,
        onDismissRequest = onDismissRequest,
        content = content,
    )
}
