/*
 * Shows the nested popup for a dropdown row that has child options and connects its click,
 * hover-leave and nested-hover callbacks to MutableState objects supplied by the caller. A click
 * runs openSubMenu, which cancels the job held in subMenuCloseJob, marks the submenu hovered,
 * expands it and reports the hover. Leaving the popup clears the hovered flag, reports that, and
 * passes the row-hover flag, submenu-hover flag and subtree count to scheduleSubMenuHide. Hover
 * changes from deeper popups update subTreeHoverCount and are forwarded upward.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Fixed width given to every submenu popup; minMenuWidth and maxMenuWidth are passed alongside it.
 */
private val DropdownMenuWidth = 280.dp

/**
 * The cancel comes first, so a close job started by an earlier hover-leave is stopped before the
 * submenu is expanded again.
 */
private fun openSubMenu(
    onExpandedChange: (Boolean) -> Unit,
    subMenuCloseJob: MutableState<Job?>,
    subMenuHovered: MutableState<Boolean>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
) {
    subMenuCloseJob.value?.cancel()
    subMenuHovered.value = true
    onExpandedChange(true)
    reportSubMenuHover(onNestedPopupHoverDelta, subMenuHoverReported, true)
}

private fun adjustSubTreeHoverCount(
    onNestedPopupHoverDelta: (Int) -> Unit,
    subTreeHoverCount: MutableState<Int>,
    delta: Int,
) {
    // The count never drops below zero: with a count of 1 and a delta of -2, 1 + -2 = -1 is
    // clamped to 0.
    subTreeHoverCount.value = (subTreeHoverCount.value + delta).coerceAtLeast(0)
    // The raw delta is forwarded, not the clamped change, so in the example above the parent still
    // receives -2.
    onNestedPopupHoverDelta(delta)
}

/**
 * Emits nothing for a leaf option. Otherwise it passes the display settings and render callbacks
 * straight to NativeDropdownPopupMenu_GVl8Lo4. Its three callbacks are remembered and keyed on the
 * states and callbacks they capture, so they are rebuilt only when one of those changes.
 */
@Composable
private fun NativeDropdownSubMenuRow(
    hasChildren: Boolean,
    option: NativeDropdownOption,
    interactive: Boolean,
    popupVisible: Boolean,
    optionSize: NativeDropdownSize,
    inverted: Boolean,
    keyboard: Boolean,
    keyboardPendingPath: List<Any?>?,
    minMenuWidth: Dp,
    maxMenuWidth: Dp,
    scrollable: Boolean,
    optionTextSizeOverride: Int?,
    optionIconSizeOverride: Dp?,
    activeKeyPath: List<Any?>?,
    renderIcon: (@Composable (Any?, NativeRowState, NativePrimitiveToken) -> Unit)?,
    renderLabel: (@Composable (Any?, NativeRowState, NativePrimitiveToken) -> Unit)?,
    renderOption: (@Composable (List<Any?>, NativeDropdownOption, NativeRowState, NativePrimitiveToken) -> Unit)?,
    nodeProps: ((Any?) -> NativeNodeProps)?,
    menuProps: ((List<Any?>, NativeDropdownOption) -> NativeMenuProps)?,
    subMenuCloseJob: MutableState<Job?>,
    subMenuHovered: MutableState<Boolean>,
    onExpandedChange: (Boolean) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subScope: CoroutineScope,
    rowHovered: MutableState<Boolean>,
    subTreeHoverCount: MutableState<Int>,
    onHoverDelta: (Int) -> Unit,
    onKeyboardEvent: ((NativeDropdownKeyboardEvent) -> Unit)?,
    onPointerInteraction: () -> Unit,
    onSelect: ((List<Any?>, NativeDropdownOption) -> Unit)?,
) {
    // Because of this early return, a leaf row puts no popup into composition at all.
    if (!hasChildren) return
    // Nested options open in a popup placed to the right of this row.
    NativeDropdownPopupMenu_GVl8Lo4(
        children = option.children,
        size = optionSize,
        inverted = inverted,
        showing = true,
        popupVisible = popupVisible,
        interactiveVisible = interactive && popupVisible,
        keyboard = keyboard,
        keyboardPendingPath = keyboardPendingPath,
        placement = NativePopupPlacement.RightStart,
        hidden = false,
        width = DropdownMenuWidth,
        noWidth = null,
        minWidth = minMenuWidth,
        maxWidth = maxMenuWidth,
        scrollable = scrollable,
        textSizeOverride = optionTextSizeOverride,
        iconSizeOverride = optionIconSizeOverride,
        activePath = activeKeyPath,
        renderIcon = renderIcon,
        renderLabel = renderLabel,
        renderOption = renderOption,
        nodeProps = nodeProps,
        menuProps = menuProps,
        onClick = remember(subMenuCloseJob, subMenuHovered, onExpandedChange, subMenuHoverReported, onNestedPopupHoverDelta) {
            {
                // Each click repeats the whole open sequence, even if the submenu is already
                // expanded.
                openSubMenu(
                    onExpandedChange = onExpandedChange,
                    subMenuCloseJob = subMenuCloseJob,
                    subMenuHovered = subMenuHovered,
                    onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                    subMenuHoverReported = subMenuHoverReported,
                )
            }
        },
        onHoverLeave = remember(
            subMenuHovered,
            subMenuHoverReported,
            onNestedPopupHoverDelta,
            subMenuCloseJob,
            subScope,
            rowHovered,
            subTreeHoverCount,
            onExpandedChange,
        ) {
            {
                // The flag is cleared before scheduleSubMenuHide runs, so that call receives
                // subMenuHovered already set to false.
                subMenuHovered.value = false
                reportSubMenuHover(onNestedPopupHoverDelta, subMenuHoverReported, hovered = false)
                // Hiding is handed to scheduleSubMenuHide in subScope instead of collapsing at
                // once. It also receives subMenuCloseJob, the same state that openSubMenu cancels.
                scheduleSubMenuHide(
                    subScope = subScope,
                    subMenuCloseJob = subMenuCloseJob,
                    onExpandedChange = onExpandedChange,
                    rowHovered = rowHovered,
                    subMenuHovered = subMenuHovered,
                    subTreeHoverCount = subTreeHoverCount,
                    onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                    subMenuHoverReported = subMenuHoverReported,
                )
            }
        },
        onHoverDelta = onHoverDelta,
        onNestedHoverDelta = remember(subTreeHoverCount, onNestedPopupHoverDelta) {
            { delta -> adjustSubTreeHoverCount(onNestedPopupHoverDelta, subTreeHoverCount, delta) }
        },
        onKeyboardEvent = onKeyboardEvent,
        onPointerInteraction = onPointerInteraction,
        onSelect = onSelect,
        option = option,
    )
}
