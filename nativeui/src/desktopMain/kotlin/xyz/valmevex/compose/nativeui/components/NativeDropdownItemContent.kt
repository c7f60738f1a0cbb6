/*
 * Draws one row of a lazy dropdown menu by index, choosing the row kind from the entry type:
 * option, group header, divider or custom-rendered entry. All rows share three mutable states: the
 * expanded submenu key, the pending option key and the widest custom-entry width. Option rows
 * derive their current and parent-of-current flags from the active key path. Option rows also hand
 * back callbacks that write the expanded and pending keys, so row state stays in these shared
 * holders.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDropdownTokens

/**
 * Carries the menu-wide settings and shared states so one instance can serve as the lazy list's
 * item content for every index.
 */
private class NativeDropdownItemContent(
    private val items: List<NativeDropdownListItem>,
    private val activeKeyPath: List<String>,
    private val menuSize: NativeDropdownSize,
    private val inverted: Boolean,
    private val expandedChildKey: MutableState<String?>,
    private val renderIcon: @Composable (NativeDropdownOption) -> Unit,
    private val renderLabel: @Composable (NativeDropdownOption) -> Unit,
    private val renderOption: @Composable (NativeDropdownOption) -> Unit,
    private val nodeProps: (NativeDropdownOption) -> NativeDropdownOptionNodeProps,
    private val onHoverDelta: (Int) -> Unit,
    private val onNestedPopupHoverDelta: (Int) -> Unit,
    private val pendingKey: MutableState<String?>,
    private val onSelect: (NativeDropdownOption, List<String>) -> Unit,
    private val scrollable: Boolean,
    private val optionTextSizeOverride: Int?,
    private val optionIconSizeOverride: Dp?,
    private val minMenuWidth: Dp?,
    private val maxMenuWidth: Dp?,
    private val menuProps: (NativeDropdownMenuDomProps, List<String>) -> Modifier,
    private val showIcon: Boolean,
    private val hasSubmenu: Boolean,
    private val spec: NativeDropdownSizeSpec,
    private val tokens: NativeDropdownTokens,
    private val renderEntryMaxWidthPx: MutableState<Float>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, and the LazyItemScope receiver is not used by any
        // branch.
        when (val item = items[index]) {
            is NativeDropdownListItem.OptionEntry -> {
                val option = item.option
                // The active key path runs from the outermost option to the current one; for the
                // path ["a","b","c"], option "b" gets index 1.
                val activeIndex = activeKeyPath.indexOf(option.key)
                // True only for ancestors of the current option: "b" above gives 1 in 0 until 2,
                // while "c" at index 2 and missing keys at -1 do not.
                val nextIsActiveChild = activeIndex in 0 until activeKeyPath.lastIndex
                // isCurrent also checks for -1 because an empty path has lastIndex -1, which would
                // otherwise match every option that is not found.
                NativeDropdownOptionRow(
                    option = option,
                    menuSize = menuSize,
                    inverted = inverted,
                    isCurrent = activeIndex == activeKeyPath.lastIndex && activeIndex != -1,
                    isParentOfCurrent = nextIsActiveChild,
                    isPending = pendingKey.value == option.key,
                    isExpanded = expandedChildKey.value == option.key,
                    onExpandedChange = remember(expandedChildKey, option) {
                        { nextExpanded ->
                            expandedChildKey.value = if (nextExpanded) {
                                // Expanding replaces whichever sibling was expanded, so at most
                                // one submenu key is held at a time.
                                option.key
                            } else if (expandedChildKey.value == option.key) {
                                // Collapsing clears the key only when this row owns it, so a late
                                // collapse from another row cannot close the open submenu.
                                null
                            } else {
                                expandedChildKey.value
                            }
                        }
                    },
                    renderIcon = renderIcon,
                    renderLabel = renderLabel,
                    renderOption = renderOption,
                    nodeProps = nodeProps,
                    onHoverDelta = onHoverDelta,
                    onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                    onPendingChange = remember(pendingKey) { { pendingKey.value = it } },
                    onSelect = onSelect,
                    scrollable = scrollable,
                    optionTextSizeOverride = optionTextSizeOverride,
                    optionIconSizeOverride = optionIconSizeOverride,
                    minMenuWidth = minMenuWidth,
                    maxMenuWidth = maxMenuWidth,
                    activeKeyPath = activeKeyPath,
                    menuProps = menuProps,
                    showIcon = showIcon,
                    hasSubmenu = hasSubmenu,
                )
            }
            is NativeDropdownListItem.GroupHeaderEntry -> {
                // Headers get the size spec rather than menuSize and take no selection or pending
                // callbacks.
                NativeDropdownGroupHeaderRow(
                    item = item.group,
                    spec = spec,
                    inverted = inverted,
                    renderLabel = renderLabel,
                    onHoverDelta = onHoverDelta,
                    showIcon = showIcon,
                    hasSubmenu = hasSubmenu,
                )
            }
            is NativeDropdownListItem.DividerEntry -> {
                // The divider takes the inverted colour to match the inverted menu surface.
                val dividerColor = if (inverted) tokens.invertedDivider else tokens.divider
                // The 1dp minimum height gives the empty Box a visible line, and the padding
                // insets it from the menu edges.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 4.dp)
                        .heightIn(min = 1.dp)
                        .background(dividerColor),
                )
            }
            is NativeDropdownListItem.RenderEntry -> {
                // Tracks the widest custom-rendered entry so the menu can size to it.
                val widthHandler: (Float) -> Unit = remember(renderEntryMaxWidthPx) {
                    { widthPx ->
                        renderEntryMaxWidthPx.value = maxOf(renderEntryMaxWidthPx.value, widthPx)
                    }
                }
                // The stored width only grows: after reports of 120 and then 80 it stays 120, so
                // the menu never shrinks while this state lives.
                NativeDropdownRenderRow(
                    item = item.render,
                    onHoverDelta = onHoverDelta,
                    widthHandler = widthHandler,
                )
            }
        }
    }
}
