/*
 * Private helpers behind dropdown rows: group headers, custom-render rows and option rows. Pointer
 * enter/exit handlers and dispose effects send hover changes through report helpers that keep a
 * MutableState<Boolean> flag, so a row raises the parent's hover count by one and lowers it only
 * after that. Option rows also control their submenu: entering expands rows with children and
 * collapses for leaves, while leaving or clicking an open parent schedules a hide. Entering or
 * opening cancels any pending close job, so the two paths share subMenuCloseJob and must stay in
 * that order.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Non-interactive headers skip reporting, so exit sends -1 only for a header whose flag was set
 * earlier.
 */
private fun AwaitPointerEventScope.NativeDropdownGroupHeaderRowPointerExit(
    interactive: Boolean,
    onHoverDelta: (Int) -> Unit,
    groupHoverReported: MutableState<Boolean>,
    event: PointerEvent,
) {
    if (interactive) {
        NativeDropdownGroupHeaderRowReportGroupHover(onHoverDelta, groupHoverReported, false)
    }
}

private fun isGroupHoverReported(groupHoverReported: MutableState<Boolean>): Boolean {
    return groupHoverReported.value
}

private fun setGroupHoverReported(groupHoverReported: MutableState<Boolean>, value: Boolean) {
    groupHoverReported.value = value
}

// Reports +1 / -1 to the parent only when the group header's reported hover state actually changes.
private fun NativeDropdownGroupHeaderRowReportGroupHover(
    onHoverDelta: (Int) -> Unit,
    groupHoverReported: MutableState<Boolean>,
    hovered: Boolean,
) {
    // Trace: hovered=true twice from flag false sends +1 once and sets the flag; a later false
    // sends -1 once and clears it; a second false does nothing. Repeated enter or exit events
    // therefore cannot skew the parent's count.
    if (hovered) {
        if (!isGroupHoverReported(groupHoverReported)) {
            setGroupHoverReported(groupHoverReported, true)
            onHoverDelta(1)
        }
    } else if (isGroupHoverReported(groupHoverReported)) {
        setGroupHoverReported(groupHoverReported, false)
        onHoverDelta(-1)
    }
}

/**
 * When the row leaves composition while still flagged hovered, this sends the -1 that no exit
 * event will deliver; an unhovered row reports nothing.
 */
private fun DisposableEffectScope.NativeDropdownRenderRowDispose(
    onHoverDelta: (Int) -> Unit,
    renderHoverReported: MutableState<Boolean>,
): DisposableEffectResult {
    return onDispose {
        NativeDropdownRenderRowReportRenderHover(onHoverDelta, renderHoverReported, false)
    }
}

/**
 * Only interactive rows count toward the parent's hover total; a non-interactive row's flag stays
 * false.
 */
private fun AwaitPointerEventScope.NativeDropdownRenderRowPointerEnter(
    interactive: Boolean,
    onHoverDelta: (Int) -> Unit,
    renderHoverReported: MutableState<Boolean>,
    event: PointerEvent,
) {
    if (interactive) {
        NativeDropdownRenderRowReportRenderHover(onHoverDelta, renderHoverReported, true)
    }
}

/**
 * Mirrors enter: the flag guard turns a duplicate exit, or an exit with no matching enter, into a
 * no-op.
 */
private fun AwaitPointerEventScope.NativeDropdownRenderRowPointerExit(
    interactive: Boolean,
    onHoverDelta: (Int) -> Unit,
    renderHoverReported: MutableState<Boolean>,
    event: PointerEvent,
) {
    if (interactive) {
        NativeDropdownRenderRowReportRenderHover(onHoverDelta, renderHoverReported, false)
    }
}

/**
 * Only the width in pixels is forwarded; the measured height is dropped.
 */
private fun NativeDropdownRenderRowMeasured(onMeasuredWidth: (Int) -> Unit, size: IntSize) {
    onMeasuredWidth(size.width)
}

@Composable
private fun NativeDropdownRenderRowContent(node: NativeDropdownRenderOption) {
    node.render()
}

private fun isRenderHoverReported(renderHoverReported: MutableState<Boolean>): Boolean {
    return renderHoverReported.value
}

private fun setRenderHoverReported(renderHoverReported: MutableState<Boolean>, value: Boolean) {
    renderHoverReported.value = value
}

// Reports +1 / -1 to the parent only when the render row's reported hover state actually changes.
private fun NativeDropdownRenderRowReportRenderHover(
    onHoverDelta: (Int) -> Unit,
    renderHoverReported: MutableState<Boolean>,
    hovered: Boolean,
) {
    // Same guard as the group header: the flag changes before the callback, and a delta is sent
    // only on a real transition.
    if (hovered) {
        if (!isRenderHoverReported(renderHoverReported)) {
            setRenderHoverReported(renderHoverReported, true)
            onHoverDelta(1)
        }
    } else if (isRenderHoverReported(renderHoverReported)) {
        setRenderHoverReported(renderHoverReported, false)
        onHoverDelta(-1)
    }
}

/**
 * Both hover contributions are undone on disposal; the submenu flag is checked first, so -1 goes
 * to the nested popup only if a +1 was recorded.
 */
private fun DisposableEffectScope.NativeDropdownOptionRowDisposeEffect(
    onHoverDelta: (Int) -> Unit,
    rowHoverReported: MutableState<Boolean>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
): DisposableEffectResult {
    return onDispose {
        NativeDropdownOptionRowReportRowHover(onHoverDelta, rowHoverReported, false)
        if (subMenuHoverReported.value) {
            subMenuHoverReported.value = false
            onNestedPopupHoverDelta(-1)
        }
    }
}

// Secondary button triggers the context click at the first pointer position, any other press triggers onPress.
private fun AwaitPointerEventScope.NativeDropdownOptionRowSecondaryPointer(
    interactive: Boolean,
    option: NativeDropdownOption,
    mergedNodeProps: NativeDropdownNodeProps?,
    event: PointerEvent,
) {
    // Disabled options and non-interactive rows ignore presses of any button.
    if (interactive && !option.disabled) {
        if (event.buttons.isSecondaryPressed) {
            // The context click uses the first pointer change's position, or Offset.Zero when the
            // event has no changes.
            mergedNodeProps?.onSecondaryClick?.invoke(event.changes.firstOrNull()?.position ?: Offset.Zero)
        } else {
            mergedNodeProps?.onPress?.invoke()
        }
    }
}

private fun AwaitPointerEventScope.NativeDropdownOptionRowPointerEnter(
    interactive: Boolean,
    onPointerInteraction: () -> Unit,
    onPendingChange: (String) -> Unit,
    option: NativeDropdownOption,
    hasChildren: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    rowHovered: MutableState<Boolean>,
    onHoverDelta: (Int) -> Unit,
    rowHoverReported: MutableState<Boolean>,
    subMenuCloseJob: MutableState<Job?>,
    event: PointerEvent,
) {
    if (!interactive) {
        return
    }
    // Hover state, pending key and the row's hover report are updated even for disabled options;
    // only expansion and the close job depend on being enabled.
    onPointerInteraction()
    rowHovered.value = true
    onPendingChange(option.key)
    NativeDropdownOptionRowReportRowHover(onHoverDelta, rowHoverReported, true)
    if (!option.disabled) {
        // A hide scheduled by an earlier exit is cancelled, so moving back onto the row keeps its
        // submenu open.
        subMenuCloseJob.value?.cancel()
        if (hasChildren) {
            onExpandedChange(true)
        } else {
            // Entering a leaf row collapses this row's submenu state.
            onExpandedChange(false)
        }
    }
}

private fun AwaitPointerEventScope.NativeDropdownOptionRowPointerExit(
    interactive: Boolean,
    hasChildren: Boolean,
    rowHovered: MutableState<Boolean>,
    onHoverDelta: (Int) -> Unit,
    rowHoverReported: MutableState<Boolean>,
    subScope: CoroutineScope,
    subMenuCloseJob: MutableState<Job?>,
    onExpandedChange: (Boolean) -> Unit,
    subMenuHovered: MutableState<Boolean>,
    subTreeHoverCount: MutableState<Int>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
    event: PointerEvent,
) {
    if (!interactive) {
        return
    }
    // The hovered flag is cleared before the hide is scheduled, and the scheduler receives this
    // state as rowHovered.
    rowHovered.value = false
    NativeDropdownOptionRowReportRowHover(onHoverDelta, rowHoverReported, false)
    // Leaf rows have no submenu, so exit only drops the hover report.
    if (hasChildren) {
        NativeDropdownOptionRowScheduleSubMenuHide(
            subScope, subMenuCloseJob, onExpandedChange, rowHovered, subMenuHovered,
            subTreeHoverCount, onNestedPopupHoverDelta, subMenuHoverReported,
        )
    }
}

// Rows with children toggle their submenu; leaf rows select the option.
private fun NativeDropdownOptionRowClick(
    onPointerInteraction: () -> Unit,
    onPendingChange: (String) -> Unit,
    option: NativeDropdownOption,
    mergedNodeProps: NativeDropdownNodeProps?,
    hasChildren: Boolean,
    subMenuExpanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onSelect: (String, NativeDropdownOption) -> Unit,
    subScope: CoroutineScope,
    subMenuCloseJob: MutableState<Job?>,
    rowHovered: MutableState<Boolean>,
    subMenuHovered: MutableState<Boolean>,
    subTreeHoverCount: MutableState<Int>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
) {
    // The pending key and the merged onClick run for every click, whether the row is a parent or a
    // leaf.
    onPointerInteraction()
    onPendingChange(option.key)
    mergedNodeProps?.onClick?.invoke()
    if (hasChildren) {
        if (subMenuExpanded) {
            // An open submenu is closed through the same scheduled hide as pointer exit, not
            // collapsed at once.
            NativeDropdownOptionRowScheduleSubMenuHide(
                subScope, subMenuCloseJob, onExpandedChange, rowHovered, subMenuHovered,
                subTreeHoverCount, onNestedPopupHoverDelta, subMenuHoverReported,
            )
        } else {
            // The pending close job is cancelled before expanding, so an earlier scheduled hide
            // cannot run after this open.
            subMenuCloseJob.value?.cancel()
            onExpandedChange(true)
        }
    } else {
        onSelect(option.key, option)
    }
}

@Composable
private fun NativeDropdownOptionRowIcon(
    siblingHasIcon: Boolean,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
    option: NativeDropdownOption,
) {
    // Icons are drawn only when some sibling has one; renderIcon takes precedence over
    // option.icon, and if neither exists the row draws no icon.
    if (siblingHasIcon && renderIcon != null) {
        renderIcon(option)
    } else if (siblingHasIcon && option.icon != null) {
        option.icon.invoke()
    }
}

@Composable
private fun NativeDropdownOptionRowLabel(renderLabel: @Composable (NativeDropdownOption) -> Unit, option: NativeDropdownOption) {
    renderLabel(option)
}
