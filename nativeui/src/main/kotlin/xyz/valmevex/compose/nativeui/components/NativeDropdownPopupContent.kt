/*
 * Connects a dropdown's shared hover and show state to its popup menu. The trigger handlers record
 * whether the pointer is over the trigger. For hover triggers, entering opens the menu right away
 * and leaving asks nativeDropdownScheduleHide to close it. NativeDropdownPopupContent passes the
 * layout and rendering options on to NativeDropdownPopupMenu and builds callbacks for panel enter
 * and exit, hover-count changes and option picks. Every handler works on the same MutableState
 * objects, so the trigger, the panel and nested menus all see one set of hover flags, counts,
 * keep-alive deadline and close job.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Pointer handlers for the trigger and the popup content, which pass hover and show state between
// the trigger, the menu panel and the nested menus.

// Trigger pointer enter: marks the trigger hovered and, for hover triggers, opens the menu at once.
private fun AwaitPointerEventScope.onTriggerPointerEnter(
    disabled: Boolean,
    trigger: NativeDropdownTrigger,
    triggerHovered: MutableState<Boolean>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    nestedMenuHoverCount: MutableState<Int>,
    event: PointerEvent,
) {
    // The flag is set before the disabled and trigger checks, so hover is recorded even when the
    // menu will not open.
    triggerHovered.value = true
    // Passes the trigger kind and the shared deadline to armHoverKeepAlive, the same call the
    // panel-enter callback makes.
    armHoverKeepAlive(trigger, hoverKeepAliveUntilMs)
    if (!disabled && trigger == NativeDropdownTrigger.Hover) {
        // Cancels any job now held in closeJob, so a pending close cannot hide the menu that is
        // about to be shown. A null value means there is nothing to cancel.
        closeJob.value?.cancel()
        // Requests show = true and hands over the full shared state. This lets the same helper
        // used by the option-pick path update the controlled or inner show value.
        nativeDropdownSetShow(
            mergedShow,
            show,
            onShowChange,
            innerShow,
            trigger,
            hoverKeepAliveUntilMs,
            closeJob,
            triggerHovered,
            menuPanelHovered,
            menuHoverCount,
            nestedMenuHoverCount,
            true,
        )
    }
}

// Trigger pointer exit: clears the trigger hover and, for hover triggers, schedules the menu to close.
private fun AwaitPointerEventScope.onTriggerPointerExit(
    trigger: NativeDropdownTrigger,
    triggerHovered: MutableState<Boolean>,
    scope: CoroutineScope,
    closeJob: MutableState<Job?>,
    menuHovered: Boolean,
    nestedMenuHoverCount: MutableState<Int>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    event: PointerEvent,
) {
    // The flag is cleared before the hide is scheduled, so the state passed on already reflects
    // that the pointer has left the trigger.
    triggerHovered.value = false
    // For any trigger other than Hover, leaving the trigger only updates the hover flag and never
    // closes the menu.
    if (trigger == NativeDropdownTrigger.Hover) {
        // Receives the same state as the panel-exit callback, so leaving either the trigger or the
        // panel goes through one hide path.
        nativeDropdownScheduleHide(
            scope,
            closeJob,
            menuHovered,
            triggerHovered,
            nestedMenuHoverCount,
            hoverKeepAliveUntilMs,
            mergedShow,
            show,
            onShowChange,
            innerShow,
            trigger,
            menuPanelHovered,
            menuHoverCount,
        )
    }
}

/**
 * Renders the popup body by passing every layout and rendering argument to
 * NativeDropdownPopupMenu. It adapts the optional prop providers and builds the hover and
 * selection callbacks that close over the shared state.
 */
@Composable
internal fun NativeDropdownPopupContent(
    options: List<NativeDropdownNode>,
    size: NativeDropdownSize,
    resolvedInverted: Boolean,
    animated: Boolean,
    placement: NativeDropdownPlacement,
    arrow: Boolean,
    maxHeight: Dp,
    menuWidth: Dp?,
    minMenuWidth: Dp?,
    maxMenuWidth: Dp?,
    scrollable: Boolean,
    optionTextSizeOverride: Int?,
    optionIconSizeOverride: Dp?,
    activeKeyPath: List<Any?>,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
    renderLabel: (@Composable (NativeDropdownNode) -> Unit)?,
    renderOption: (@Composable (NativeDropdownRenderScope) -> Unit)?,
    nodeProps: ((NativeDropdownOption) -> NativeDropdownNodeProps)?,
    menuProps: ((NativeDropdownOption, List<NativeDropdownNode>) -> NativeDropdownMenuProps)?,
    trigger: NativeDropdownTrigger,
    scope: CoroutineScope,
    menuHovered: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    onSelect: ((Any?, NativeDropdownOption) -> Unit)?,
    menuPanelHovered: MutableState<Boolean>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    triggerHovered: MutableState<Boolean>,
    nestedMenuHoverCount: MutableState<Int>,
    innerShow: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    popupVisible: Boolean,
) {
    // The arguments are positional, so their order must match NativeDropdownPopupMenu's
    // parameters. Each callback is remembered and keyed on the plain values it captures, so a new
    // lambda is built only when one of them changes. The MutableState objects are read through
    // .value when a callback runs. When nodeProps is null, every option gets a default
    // NativeDropdownNodeProps(). The count callbacks pass their delta to onMenuHoverDelta or
    // onNestedMenuHoverDelta. The pick callback passes the key and option to onOptionPicked
    // together with all the show state.
    NativeDropdownPopupMenu(
        options,
        size,
        resolvedInverted,
        animated,
        popupVisible,
        placement,
        arrow,
        maxHeight,
        menuWidth,
        minMenuWidth,
        maxMenuWidth,
        scrollable,
        optionTextSizeOverride,
        optionIconSizeOverride,
        activeKeyPath,
        renderIcon,
        renderLabel,
        renderOption,
        nodeProps ?: { NativeDropdownNodeProps() },
        // The top-level menu has no parent option, so it keeps the default menu props.
        menuProps?.let { props ->
            { parent: NativeDropdownOption?, nodes: List<NativeDropdownNode> ->
                if (parent == null) NativeDropdownMenuProps() else props(parent, nodes)
            }
        },
        remember(trigger) {
            {
                // Panel enter: marks the panel as hovered so hide logic that reads this state
                // knows the pointer is over the menu.
                menuPanelHovered.value = true
                armHoverKeepAlive(trigger, hoverKeepAliveUntilMs)
                // Cancels whatever job closeJob holds. This mirrors trigger enter, so moving from
                // the trigger onto the panel clears a pending close.
                closeJob.value?.cancel()
            }
        },
        remember(trigger, scope, menuHovered, mergedShow, show, onShowChange) {
            {
                // Panel exit: the flag is cleared before the hide is scheduled, the same order as
                // in trigger exit.
                menuPanelHovered.value = false
                if (trigger == NativeDropdownTrigger.Hover) {
                    // The hide helper gets both menuHovered and the live hover states, so it can
                    // consider the trigger, panel and nested menus before closing.
                    nativeDropdownScheduleHide(
                        scope,
                        closeJob,
                        menuHovered,
                        triggerHovered,
                        nestedMenuHoverCount,
                        hoverKeepAliveUntilMs,
                        mergedShow,
                        show,
                        onShowChange,
                        innerShow,
                        trigger,
                        menuPanelHovered,
                        menuHoverCount,
                    )
                }
            }
        },
        remember(trigger, scope, menuHovered, mergedShow, show, onShowChange) {
            { count ->
                onMenuHoverDelta(
                    trigger,
                    menuHoverCount,
                    hoverKeepAliveUntilMs,
                    closeJob,
                    scope,
                    menuHovered,
                    triggerHovered,
                    nestedMenuHoverCount,
                    mergedShow,
                    show,
                    onShowChange,
                    innerShow,
                    menuPanelHovered,
                    count,
                )
            }
        },
        remember(trigger, scope, menuHovered, mergedShow, show, onShowChange) {
            { count ->
                onNestedMenuHoverDelta(
                    trigger,
                    nestedMenuHoverCount,
                    hoverKeepAliveUntilMs,
                    closeJob,
                    scope,
                    menuHovered,
                    triggerHovered,
                    mergedShow,
                    show,
                    onShowChange,
                    innerShow,
                    menuPanelHovered,
                    menuHoverCount,
                    count,
                )
            }
        },
        remember(onSelect, mergedShow, show, onShowChange, trigger) {
            { key, option ->
                onOptionPicked(
                    onSelect,
                    mergedShow,
                    show,
                    onShowChange,
                    innerShow,
                    trigger,
                    hoverKeepAliveUntilMs,
                    closeJob,
                    triggerHovered,
                    menuPanelHovered,
                    menuHoverCount,
                    nestedMenuHoverCount,
                    key,
                    option,
                )
            }
        },
        null,
    )
}
