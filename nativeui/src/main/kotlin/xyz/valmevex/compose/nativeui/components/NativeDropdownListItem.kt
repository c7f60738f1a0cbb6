/*
 * Wraps each kind of dropdown entry (option, group header, divider, custom render) in one sealed
 * item type that exposes the wrapped entry's key, so one flat list can hold all of them.
 */
package xyz.valmevex.compose.nativeui.components

internal sealed interface NativeDropdownListItem {
    /**
     * Each subtype sets this from its wrapped entry when it is built, so two items wrapping
     * entries with equal keys also have equal keys.
     */
    val key: Any

    data class OptionEntry(val option: NativeDropdownOption) : NativeDropdownListItem {
        override val key: Any = option.key
    }

    data class GroupHeaderEntry(val group: NativeDropdownGroupOption) : NativeDropdownListItem {
        override val key: Any = group.key
    }

    data class DividerEntry(val divider: NativeDropdownDividerOption) : NativeDropdownListItem {
        override val key: Any = divider.key
    }

    data class RenderEntry(val render: NativeDropdownRenderOption) : NativeDropdownListItem {
        override val key: Any = render.key
    }
}
