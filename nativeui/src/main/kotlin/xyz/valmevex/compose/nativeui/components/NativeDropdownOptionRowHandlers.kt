/*
 * Handles pointer hover, press and selection for one dropdown option row, and opens or closes that
 * row's submenu. Entering a row marks it hovered and reports a +1 hover delta. Leaving reports -1
 * and, for rows with children, starts a delayed hide. The rowHoverReported and
 * subMenuHoverReported flags match each +1 with exactly one -1, including on dispose.
 * subMenuCloseJob holds the latest pending hide, which enter and select cancel before they change
 * expansion.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun renderRowContent(node: NativeDropdownRenderOption) {
    node.render()
}

/**
 * Reports on edges only. It sends +1 on the first hovered=true and -1 only when a reported hover
 * is cleared, so repeated calls with the same value do nothing. For example, true, true, false
 * yields +1 then -1.
 */
private fun reportSubMenuHover(
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
    hovered: Boolean,
) {
    if (hovered) {
        if (!subMenuHoverReported.value) {
            subMenuHoverReported.value = true
            onNestedPopupHoverDelta(1)
        }
    } else if (subMenuHoverReported.value) {
        subMenuHoverReported.value = false
        onNestedPopupHoverDelta(-1)
    }
}

/**
 * Uses the same edge-triggered bookkeeping as reportSubMenuHover, but for the row's own hover
 * through onHoverDelta.
 */
private fun reportRowHover(
    onHoverDelta: (Int) -> Unit,
    rowHoverReported: MutableState<Boolean>,
    hovered: Boolean,
) {
    if (hovered) {
        if (!rowHoverReported.value) {
            rowHoverReported.value = true
            onHoverDelta(1)
        }
    } else if (rowHoverReported.value) {
        rowHoverReported.value = false
        onHoverDelta(-1)
    }
}

// Closes the submenu after a short delay unless the pointer is back on the row or inside the submenu tree.
private fun scheduleSubMenuHide(
    subScope: CoroutineScope,
    subMenuCloseJob: MutableState<Job?>,
    onExpandedChange: (Boolean) -> Unit,
    rowHovered: MutableState<Boolean>,
    subMenuHovered: MutableState<Boolean>,
    subTreeHoverCount: MutableState<Int>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
) {
    // Cancelling first keeps only the newest timer alive, so a quick exit, enter, exit sequence
    // restarts the 360 ms wait instead of stacking closes.
    subMenuCloseJob.value?.cancel()
    subMenuCloseJob.value =
        subScope.launch {
            delay(360L)
            // The submenu closes only if, after the delay, neither the row nor the submenu nor any
            // nested popup is hovered. A count at or below zero counts as no nested hover.
            if (!rowHovered.value && !subMenuHovered.value && subTreeHoverCount.value <= 0) {
                onExpandedChange(false)
                // Clears the submenu hover report after collapsing, so the parent's nested count
                // drops by one. It does nothing if no hover was reported.
                reportSubMenuHover(
                    onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                    subMenuHoverReported = subMenuHoverReported,
                    hovered = false,
                )
            }
        }
}

/**
 * Returns any outstanding +1 for the submenu and the row when the row leaves composition, so the
 * callers' counters don't stay raised.
 */
private fun DisposableEffectScope.optionRowDisposeEffect(
    onHoverDelta: (Int) -> Unit,
    rowHoverReported: MutableState<Boolean>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
): DisposableEffectResult =
    onDispose {
        if (subMenuHoverReported.value) {
            subMenuHoverReported.value = false
            onNestedPopupHoverDelta(-1)
        }
        if (rowHoverReported.value) {
            rowHoverReported.value = false
            onHoverDelta(-1)
        }
    }

private fun AwaitPointerEventScope.handleOptionPointerPress(
    option: NativeDropdownOption,
    mergedNodeProps: NativeDropdownNodeProps?,
    event: PointerEvent,
) {
    // Disabled options ignore presses entirely.
    if (option.disabled) return
    // A secondary-button press goes to onSecondaryClick with the first change's position, or
    // Offset.Zero if the event has no changes. Any other press goes to onPress. If the props are
    // null, nothing fires.
    if (event.buttons.isSecondaryPressed) {
        val position = event.changes.firstOrNull()?.position ?: Offset.Zero
        mergedNodeProps?.onSecondaryClick?.invoke(position)
    } else {
        mergedNodeProps?.onPress?.invoke()
    }
}

private fun AwaitPointerEventScope.handleRowPointerEnter(
    onPendingChange: (Any) -> Unit,
    option: NativeDropdownOption,
    hasChildren: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    rowHovered: MutableState<Boolean>,
    onHoverDelta: (Int) -> Unit,
    rowHoverReported: MutableState<Boolean>,
    subMenuCloseJob: MutableState<Job?>,
    event: PointerEvent,
) {
    // Hover state, the pending key and the row hover report are updated even for disabled rows.
    rowHovered.value = true
    onPendingChange(option.key)
    reportRowHover(
        onHoverDelta = onHoverDelta,
        rowHoverReported = rowHoverReported,
        hovered = true,
    )
    // Only enabled rows cancel a pending hide and change expansion. A row with children expands; a
    // row without children collapses.
    if (!option.disabled) {
        subMenuCloseJob.value?.cancel()
        if (hasChildren) {
            onExpandedChange(true)
        } else {
            onExpandedChange(false)
        }
    }
}

private fun AwaitPointerEventScope.handleRowPointerExit(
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
    // Hover is cleared at once, but the submenu hide is delayed. This lets the pointer cross into
    // the submenu within 360 ms without it closing.
    rowHovered.value = false
    reportRowHover(
        onHoverDelta = onHoverDelta,
        rowHoverReported = rowHoverReported,
        hovered = false,
    )
    if (hasChildren) {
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
}

private fun handleOptionSelect(
    mergedNodeProps: NativeDropdownNodeProps?,
    hasChildren: Boolean,
    subMenuExpanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onSelect: (Any, NativeDropdownOption) -> Unit,
    option: NativeDropdownOption,
    subScope: CoroutineScope,
    subMenuCloseJob: MutableState<Job?>,
    rowHovered: MutableState<Boolean>,
    subMenuHovered: MutableState<Boolean>,
    subTreeHoverCount: MutableState<Int>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
) {
    // onClick fires first on every select, whether or not the row has children.
    mergedNodeProps?.onClick?.invoke()
    if (hasChildren) {
        // Clicking an already expanded submenu only schedules the delayed hide. The submenu stays
        // open if the row or submenu is still hovered after 360 ms.
        if (subMenuExpanded) {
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
        } else {
            // Cancels any pending hide so an earlier timer cannot close the submenu that is being
            // opened.
            subMenuCloseJob.value?.cancel()
            onExpandedChange(true)
        }
    } else {
        // Only leaf rows report a selection, passing both the key and the option.
        onSelect(option.key, option)
    }
}
