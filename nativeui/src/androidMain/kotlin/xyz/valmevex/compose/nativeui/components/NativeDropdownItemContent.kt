/*
 * Draws one row of a lazy dropdown list for a given index, choosing a divider, group header,
 * option row or custom render row from the item's kind. For option rows it works out selection
 * from activeKeyPath and keyboard highlighting from the pending and expanded key states and paths,
 * then hands everything on to NativeDropdownOptionRow. The three MutableState fields belong to the
 * caller, and the same instance serves every index. A write from one row, such as expanding a
 * child or recording a pending key, therefore recomposes every other row that reads that state.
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
 * Behaves as the composable item lambda that takes a lazy item scope and an index, so one instance
 * can be passed wherever such a lambda is expected.
 */
class NativeDropdownItemContent(
    private val items: List<NativeDropdownListItem>,
    private val activeKeyPath: List<Any?>,
    private val menuSize: NativeDropdownSize,
    private val inverted: Boolean,
    private val keyboardPendingPath: List<Any?>,
    private val keyboardExpandedPath: List<Any?>,
    private val expandedChildKeyState: MutableState<Any?>,
    private val renderIcon: @Composable ((NativeDropdownOption<Any?, Any?>, Boolean, Boolean) -> Unit)?,
    private val renderLabel: @Composable ((NativeDropdownOption<Any?, Any?>, Boolean, Boolean) -> Unit)?,
    private val renderOption: @Composable ((NativeDropdownOption<Any?, Any?>, Boolean, Boolean) -> Unit)?,
    private val nodeProps: (NativeDropdownOption<Any?, Any?>) -> NativeElementProps?,
    private val onHoverDelta: (Int) -> Unit,
    private val onNestedPopupHoverDelta: (Int) -> Unit,
    private val pendingKeyState: MutableState<Any?>,
    private val onPointerInteraction: () -> Unit,
    private val onSelect: (NativeDropdownResult<Any?, Any?>, NativeDropdownOption<Any?, Any?>) -> Unit,
    private val scrollable: Boolean,
    private val optionTextSizeOverride: Int?,
    private val optionIconSizeOverride: Dp?,
    private val minMenuWidth: Dp?,
    private val maxMenuWidth: Dp?,
    private val menuProps: (String, Any?) -> NativeElementProps?,
    private val showIcon: Boolean,
    private val hasSubmenu: Boolean,
    private val interactive: Boolean,
    private val keyboard: Boolean,
    private val onKeyboardEvent: NativeDropdownKeyboardEventHandler?,
    private val spec: NativeDropdownSizeSpec,
    private val tokens: NativeDropdownTokens,
    private val renderEntryMaxWidthPxState: MutableState<Int>
) : @Composable (LazyItemScope, Int) -> Unit {
    // Every parameter except the index comes from the constructor, so rows differ only in the item
    // they look up.
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within the size of items, or the lookup throws. A divider is a
        // full-width box at least 1dp tall, inset 6dp horizontally and 4dp vertically. For render
        // entries, the width callback keeps the largest width reported so far: reports of 120 and
        // then 80 leave 120, so the stored value only grows.
        when (val item = items[index]) {
            is NativeDropdownListItem.DividerEntry -> Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 4.dp)
                    .heightIn(min = 1.dp)
                    .background(if (inverted) tokens.invertedDivider else tokens.divider)
            )

            is NativeDropdownListItem.GroupHeaderEntry -> NativeDropdownGroupHeaderRow(
                group = item.group,
                spec = spec,
                inverted = inverted,
                renderLabel = renderLabel,
                onHoverDelta = onHoverDelta,
                showIcon = showIcon,
                hasSubmenu = hasSubmenu,
                interactive = interactive
            )

            is NativeDropdownListItem.OptionEntry -> {
                // Options are compared by key throughout, using equals, so two options with equal
                // keys share highlight state.
                val option = item.option
                // indexOf gives the first match along the path from the root menu down to the
                // chosen leaf.
                val selectedKeyIndex = activeKeyPath.indexOf(option.key)
                // With path [a, b, c], option c gives index 2, which equals lastIndex 2, so it is
                // selected. The -1 check matters for an empty path, where lastIndex is also -1 and
                // any option would otherwise count as selected.
                val isSelected = selectedKeyIndex == activeKeyPath.lastIndex && selectedKeyIndex != -1
                // Continuing the example, option b gives 1 < 2, so it is an ancestor of the
                // selection; option d gives -1 and is neither.
                val isSelectedAncestor = selectedKeyIndex != -1 && selectedKeyIndex < activeKeyPath.lastIndex
                // The option is pending if it matches this level's pending key or appears anywhere
                // on the keyboard pending path from enclosing menus.
                val isKeyboardPending =
                    pendingKeyState.value == option.key ||
                        option.key in keyboardPendingPath
                // The expanded check uses the same two sources: the locally opened child and the
                // keyboard expansion path.
                val isKeyboardExpanded =
                    expandedChildKeyState.value == option.key ||
                        option.key in keyboardExpandedPath
                // childMenu sets this option as the expanded child when it opens and clears the
                // shared state to null when it closes, even if another option had taken over. The
                // lambda is remembered per state and option, so a changed option gets a fresh
                // closure. onKeyboardExpansionInteraction receives the plain callback, so keyboard
                // expansion does not record a pending key.
                NativeDropdownOptionRow(
                    option = option,
                    menuSize = menuSize,
                    inverted = inverted,
                    isSelected = isSelected,
                    isSelectedAncestor = isSelectedAncestor,
                    isKeyboardPending = isKeyboardPending,
                    isKeyboardExpanded = isKeyboardExpanded,
                    childMenu = remember(expandedChildKeyState, option) {
                        { expanded: Boolean ->
                            expandedChildKeyState.value = if (expanded) option.key else null
                        }
                    },
                    renderIcon = renderIcon,
                    renderLabel = renderLabel,
                    renderOption = renderOption,
                    nodeProps = nodeProps,
                    onHoverDelta = onHoverDelta,
                    onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                    // Records the pending key after notifying about the pointer interaction.
                    onPointerInteraction = remember(pendingKeyState, onPointerInteraction) {
                        { key: Any? ->
                            onPointerInteraction()
                            // Because the callback runs first, it still sees the previous pending
                            // key.
                            pendingKeyState.value = key
                        }
                    },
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
                    interactive = interactive,
                    keyboard = keyboard,
                    keyboardPendingPath = keyboardPendingPath,
                    onKeyboardEvent = onKeyboardEvent,
                    onKeyboardExpansionInteraction = onPointerInteraction
                )
            }

            is NativeDropdownListItem.RenderEntry -> NativeDropdownRenderRow(
                render = item.render,
                onHoverDelta = onHoverDelta,
                interactive = interactive,
                renderEntryMaxWidthPx = remember(renderEntryMaxWidthPxState) {
                    { width: Int ->
                        renderEntryMaxWidthPxState.value = maxOf(renderEntryMaxWidthPxState.value, width)
                    }
                }
            )
        }
    }
}
