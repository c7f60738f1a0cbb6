/*
 * Composes the dropdown's popup and the callbacks that drive it. It works out whether the popup
 * may open, builds remembered callbacks for entering and leaving the panel, hovering options in
 * the top-level and nested menus, keyboard keys, clearing the pending keyboard path and picking an
 * option, then hands them with the display settings to NativeDropdownPopupMenu. The callbacks
 * share the MutableState holders passed in: hover flags and counts, the close job, the keep-alive
 * deadline, the inner show flag and the pending keyboard path. They read these holders when they
 * run, not when they are built. Leaving hover schedules a close unless something keeps the panel
 * open; entering the panel or hovering an option cancels the scheduled close job.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Popup content of the dropdown: builds the popup callbacks and passes them, with the
// resolved values, to the popup menu.
@Composable
private fun NativeDropdownContent(
    disabled: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    options: List<NativeDropdownOption>,
    onSelect: (Any, NativeDropdownOption) -> Unit,
    popupVisible: Boolean,
    resolvedTrigger: NativeDropdownTrigger,
    mergedShow: Boolean,
    menuHovered: Boolean,
    scrollable: Boolean,
    maxHeight: Float,
    animated: Boolean,
    menuWidth: Dp?,
    minMenuWidth: Dp?,
    maxMenuWidth: Dp?,
    size: NativeDropdownSize,
    arrow: Boolean,
    resolvedInverted: Boolean,
    renderOption: NativeDropdownOptionRenderer,
    renderLabel: NativeDropdownLabelRenderer,
    renderIcon: NativeDropdownIconRenderer,
    optionTextSizeOverride: Int?,
    optionIconSizeOverride: Dp?,
    activeKeyPath: List<Any>,
    nodeProps: (NativeDropdownPathNode) -> NativeDropdownOptionProps?,
    menuProps: (NativeDropdownMenuDepth, List<Int>) -> NativeDropdownMenuProps?,
    keyboard: Boolean,
    keyboardTree: NativeDropdownKeyboardTree,
    resolvedPopupPlacement: MutableState<NativePopupPlacement>,
    menuPanelHovered: MutableState<Boolean>,
    hoverClockStart: Long,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    scope: CoroutineScope,
    triggerHovered: MutableState<Boolean>,
    nestedMenuHoverCount: MutableState<Int>,
    innerShow: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Int>?>,
) {
    // The menu receives both flags: popupVisible alone, and this one, which is false whenever the
    // dropdown is disabled, even while the popup is visible.
    val popupOpenEnabled = popupVisible && !disabled

    // Keyed only on resolvedTrigger. The body touches nothing but state holders, and those are
    // read when the lambda runs, so a stale closure still sees current values.
    val onPanelEnter = remember(resolvedTrigger) {
        {
            menuPanelHovered.value = true
            // Arms the hover keep-alive before cancelling the close job, so a close that was
            // already scheduled is dropped and the panel counts as freshly hovered.
            armHoverKeepAlive(resolvedTrigger, hoverClockStart, hoverKeepAliveUntilMs)
            closeJob.value?.cancel()
        }
    }
    // The keys include plain values the body never reads, such as menuHovered and mergedShow. A
    // change in any of them rebuilds this lambda.
    val onPanelLeave = remember(
        resolvedTrigger,
        scope,
        menuHovered,
        disabled,
        mergedShow,
        show,
        onShowChange,
        keyboardPendingPath,
    ) {
        panelLeave@{
            // Cleared before the keep-open check, so that check's menu-hover term rests on
            // menuHoverCount alone. If the pointer left the panel and no option is counted as
            // hovered, that term is false.
            menuPanelHovered.value = false
            if (
                shouldKeepDropdownPanelOpen(
                    trigger = resolvedTrigger,
                    menuHovered = menuHoverCount.value > 0 || menuPanelHovered.value,
                    triggerHovered = triggerHovered.value,
                    nestedHovered = nestedMenuHoverCount.value > 0,
                )
            ) return@panelLeave
            // While a keyboard path is pending, leaving the panel with the mouse does not close
            // the popup; keyboard navigation keeps it open.
            if (keyboardPendingPath.value != null) return@panelLeave
            // The hover checks go in as lambdas, not as booleans, so the scheduler can re-read the
            // counters and flags whenever it calls them. onClose shuts the popup through
            // closePopup with the same show and onShowChange this callback captured.
            scheduleDropdownPanelClose(
                trigger = resolvedTrigger,
                scope = scope,
                closeJob = closeJob,
                menuPanelHovered = menuPanelHovered,
                triggerHovered = triggerHovered,
                nestedMenuHoverCount = nestedMenuHoverCount,
                hoverClockStart = hoverClockStart,
                hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                hasMenuHover = { menuHoverCount.value > 0 || menuPanelHovered.value },
                hasNestedHover = { nestedMenuHoverCount.value > 0 },
                onClose = { closePopup(innerShow, show, onShowChange) },
            )
        }
    }
    val onMenuOptionHover = remember(
        resolvedTrigger,
        scope,
        menuHovered,
        disabled,
        mergedShow,
        show,
        onShowChange,
        keyboardPendingPath,
    ) {
        // index is the hovered option, or null when the pointer leaves the options. The callback
        // acts only for the Hover trigger, an enabled dropdown and a popup that is open according
        // to innerShow.
        menuOptionHover@{ index: Int? ->
            if (disabled || resolvedTrigger != NativeDropdownTrigger.Hover || !innerShow.value) return@menuOptionHover

            // Unlike panel leave, this path keeps menuPanelHovered as it is. If the pointer is
            // still over the panel, the keep-open check returns early and no close is scheduled.
            if (index == null) {
                if (
                    shouldKeepDropdownPanelOpen(
                        trigger = resolvedTrigger,
                        menuHovered = menuHoverCount.value > 0 || menuPanelHovered.value,
                        triggerHovered = triggerHovered.value,
                        nestedHovered = nestedMenuHoverCount.value > 0,
                    )
                ) return@menuOptionHover
                if (keyboardPendingPath.value != null) return@menuOptionHover
                scheduleDropdownPanelClose(
                    trigger = resolvedTrigger,
                    scope = scope,
                    closeJob = closeJob,
                    menuPanelHovered = menuPanelHovered,
                    triggerHovered = triggerHovered,
                    nestedMenuHoverCount = nestedMenuHoverCount,
                    hoverClockStart = hoverClockStart,
                    hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                    hasMenuHover = { menuHoverCount.value > 0 || menuPanelHovered.value },
                    hasNestedHover = { nestedMenuHoverCount.value > 0 },
                    onClose = { closePopup(innerShow, show, onShowChange) },
                )
            } else {
                // Any non-null index, including 0, counts as hovering an option and cancels a
                // pending close.
                closeJob.value?.cancel()
            }
        }
    }
    // Follows the same rules as onMenuOptionHover but is a separate remembered instance, so the
    // popup menu can wire the nested-menu hover source on its own.
    val onNestedOptionHover = remember(
        resolvedTrigger,
        scope,
        menuHovered,
        disabled,
        mergedShow,
        show,
        onShowChange,
        keyboardPendingPath,
    ) {
        nestedOptionHover@{ index: Int? ->
            if (disabled || resolvedTrigger != NativeDropdownTrigger.Hover || !innerShow.value) return@nestedOptionHover

            if (index == null) {
                if (
                    shouldKeepDropdownPanelOpen(
                        trigger = resolvedTrigger,
                        menuHovered = menuHoverCount.value > 0 || menuPanelHovered.value,
                        triggerHovered = triggerHovered.value,
                        nestedHovered = nestedMenuHoverCount.value > 0,
                    )
                ) return@nestedOptionHover
                if (keyboardPendingPath.value != null) return@nestedOptionHover
                scheduleDropdownPanelClose(
                    trigger = resolvedTrigger,
                    scope = scope,
                    closeJob = closeJob,
                    menuPanelHovered = menuPanelHovered,
                    triggerHovered = triggerHovered,
                    nestedMenuHoverCount = nestedMenuHoverCount,
                    hoverClockStart = hoverClockStart,
                    hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                    hasMenuHover = { menuHoverCount.value > 0 || menuPanelHovered.value },
                    hasNestedHover = { nestedMenuHoverCount.value > 0 },
                    onClose = { closePopup(innerShow, show, onShowChange) },
                )
            } else {
                closeJob.value?.cancel()
            }
        }
    }
    // Keyed on every plain value it captures. keyboardPendingPath.value is read when a key
    // arrives, so the current pending path goes to the key handler, which writes a new one back
    // through onPendingChange.
    val onKeyboardKey = remember(
        keyboard,
        keyboardTree,
        keyboardPendingPath,
        onSelect,
        disabled,
        mergedShow,
        show,
        onShowChange,
        resolvedTrigger,
    ) {
        { key: String ->
            applyNativeDropdownKeyboardKey(
                key = key,
                enabled = keyboard,
                tree = keyboardTree,
                pending = keyboardPendingPath.value,
                onPendingChange = { keyboardPendingPath.value = it },
                onSelect = onSelect,
                disabled = disabled,
                mergedShow = mergedShow,
                show = show,
                onShowChange = onShowChange,
                innerShow = innerShow,
                trigger = resolvedTrigger,
                clockStart = hoverClockStart,
                hoverKeepAliveUntilMsState = hoverKeepAliveUntilMs,
                closeJob = closeJob,
                triggerHovered = triggerHovered,
                menuPanelHovered = menuPanelHovered,
                menuHoverCount = menuHoverCount,
                nestedHoverCount = nestedMenuHoverCount,
            )
        }
    }
    // Ends with Unit so the lambda's type is () -> Unit.
    val onKeyboardPendingClear = remember(keyboardPendingPath) {
        {
            keyboardPendingPath.value = null
            Unit
        }
    }
    // Callers select through this lambda, not through onSelect directly, so disabled options are
    // filtered out and the popup closes after a pick.
    val onOptionSelect = remember(
        onSelect,
        disabled,
        mergedShow,
        show,
        onShowChange,
        resolvedTrigger,
        keyboardPendingPath,
    ) {
        optionSelect@{ key: Any, opt: NativeDropdownOption ->
            if (disabled || opt.disabled) return@optionSelect
            // onSelect runs before any close or reset, so it still sees the popup state as it was
            // at the moment of the pick.
            onSelect(key, opt)
            keyboardPendingPath.value = null
            // show == null means visibility is held in innerShow. That state is closed here
            // directly: the close job is cancelled and both hover flags and both hover counts are
            // reset, so a stale hover cannot reopen or hold the panel. For example, with show =
            // true and onShowChange set, the else branch calls closePopup instead.
            if (show == null) {
                innerShow.value = false
                closeJob.value?.cancel()
                triggerHovered.value = false
                menuPanelHovered.value = false
                clearDropdownHoverCounts(menuHoverCount, nestedMenuHoverCount)
            } else {
                closePopup(innerShow, show, onShowChange)
            }
        }
    }

    // pendingPath and placement are read from their states during composition. A change to either
    // recomposes this function and passes the new value to the menu.
    NativeDropdownPopupMenu(
        options = options,
        size = size,
        resolvedInverted = resolvedInverted,
        animated = animated,
        popupVisible = popupVisible,
        popupOpenEnabled = popupOpenEnabled,
        keyboard = keyboard,
        pendingPath = keyboardPendingPath.value,
        placement = resolvedPopupPlacement.value,
        arrow = arrow,
        maxHeight = maxHeight,
        menuWidth = menuWidth,
        minMenuWidth = minMenuWidth,
        maxMenuWidth = maxMenuWidth,
        scrollable = scrollable,
        optionTextSizeOverride = optionTextSizeOverride,
        optionIconSizeOverride = optionIconSizeOverride,
        activeKeyPath = activeKeyPath,
        renderIcon = renderIcon,
        renderLabel = renderLabel,
        renderOption = renderOption,
        nodeProps = nodeProps,
        menuProps = menuProps,
        onPanelEnter = onPanelEnter,
        onPanelLeave = onPanelLeave,
        onMenuOptionHover = onMenuOptionHover,
        onNestedOptionHover = onNestedOptionHover,
        onKeyboardKey = onKeyboardKey,
        onKeyboardPendingClear = onKeyboardPendingClear,
        onOptionSelect = onOptionSelect,
        popupMenu = null,
    )
}
