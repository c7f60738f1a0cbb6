/*
 * Builds the pieces of one dropdown option row: an icon slot, a label and, for rows with children,
 * a nested popup menu. The icon slot prefers the caller's icon renderer over the option's own
 * icon. The submenu part creates three remembered callbacks that share the row's hover and
 * close-job state: opening cancels any pending close and reports the hover, leaving clears the
 * hover and schedules a hide, and child hover changes update a subtree counter and pass the delta
 * up.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Icon slot of an option row: drawn only when a sibling has an icon, so labels stay aligned.
@Composable
private fun OptionRowIcon(
    hasIcon: Boolean,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
    option: NativeDropdownOption,
) {
    // The caller's renderer wins over the option's own icon; when hasIcon is false the slot draws
    // nothing at all.
    if (hasIcon && renderIcon != null) {
        renderIcon(option)
    } else if (hasIcon) {
        // An option with no icon of its own leaves this slot empty.
        option.icon?.invoke()
    }
}

@Composable
private fun OptionRowLabel(
    renderLabel: @Composable (NativeDropdownOption) -> Unit,
    option: NativeDropdownOption,
) {
    renderLabel(option)
}

// Child popup of an option row, with the hover bookkeeping that keeps it open.
@Composable
private fun OptionRowSubMenu(
    hasChildren: Boolean,
    option: NativeDropdownOption,
    size: NativeDropdownSize,
    inverted: Boolean,
    minWidth: Dp?,
    maxWidth: Dp?,
    maxHeightScrollable: Boolean,
    optionTextSize: Int?,
    optionIconSize: Dp?,
    activeKeyPath: List<String>?,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
    renderLabel: @Composable (NativeDropdownOption) -> Unit,
    renderOption: @Composable (NativeDropdownOption) -> Unit,
    getNodeProps: (NativeDropdownOption) -> NativeDropdownNodeProps,
    getMenuProps: (NativeDropdownOption, Int?) -> NativeDropdownMenuProps,
    subMenuCloseJob: MutableState<Job?>,
    subMenuHovered: MutableState<Boolean>,
    onExpandedChange: (Boolean) -> Unit,
    subMenuHoverReported: MutableState<Boolean>,
    onNestedPopupHoverDelta: (Int) -> Unit,
    scope: CoroutineScope,
    isHovered: MutableState<Boolean>,
    subTreeHoverCount: MutableState<Int>,
    onHoverDelta: (Int) -> Unit,
    onSelect: (String, NativeDropdownOption) -> Unit,
    popupVisible: Boolean,
) {
    // Rows without children emit no popup.
    if (hasChildren) {
        val placement = NativeDropdownPlacement.RightStart
        // Keying remember on the shared states and callbacks keeps the same lambda across
        // recompositions until one of them changes.
        val openSubMenu: () -> Unit = remember(subMenuCloseJob, subMenuHovered, onExpandedChange, subMenuHoverReported, onNestedPopupHoverDelta) {
            {
                // Cancel any pending close or hide immediately
                subMenuCloseJob.value?.cancel()
                // The close job is cancelled before the hover flag is set, so a hide scheduled by
                // an earlier exit does not close the menu the pointer has just re-entered.
                subMenuHovered.value = true
                onExpandedChange(true)
                reportSubMenuHover(onNestedPopupHoverDelta, subMenuHoverReported, true)
            }
        }
        val onSubMenuHoverExit: () -> Unit = remember(subMenuHovered, subMenuHoverReported, onNestedPopupHoverDelta, subMenuCloseJob, scope, isHovered, subTreeHoverCount, onExpandedChange) {
            {
                subMenuHovered.value = false
                reportSubMenuHover(onNestedPopupHoverDelta, subMenuHoverReported, false)
                // The hover flag and its report are cleared first, so the scheduled hide receives
                // states that already show the pointer has left.
                scheduleSubMenuHide(scope, subMenuCloseJob, onExpandedChange, isHovered, subMenuHovered, subTreeHoverCount, onNestedPopupHoverDelta, subMenuHoverReported)
            }
        }
        // The count never goes below zero: from 0 a delta of -1 stays at 0, and from 2 a delta of
        // +1 gives 3.
        val onSubPopupHoverChange: (Int) -> Unit = remember(subTreeHoverCount, onNestedPopupHoverDelta) {
            { delta: Int ->
                subTreeHoverCount.value = (subTreeHoverCount.value + delta).coerceAtLeast(0)
                // The unclamped delta is passed on, even when the local count was clamped.
                onNestedPopupHoverDelta(delta)
            }
        }
        // Nested menu beside the row, 280.dp wide, fed by this row's children.
        NativeDropdownPopupMenu(
            option.children,
            size,
            inverted,
            true,
            popupVisible,
            placement,
            false,
            280.dp,
            null,
            minWidth,
            maxWidth,
            maxHeightScrollable,
            optionTextSize,
            optionIconSize,
            activeKeyPath,
            renderIcon,
            renderLabel,
            renderOption,
            getNodeProps,
            getMenuProps,
            openSubMenu,
            onSubMenuHoverExit,
            onHoverDelta,
            onSubPopupHoverChange,
            onSelect,
            option
        )
    }
}

// Reads the chevron's animated alpha.
private fun dropdownChevronAlpha(alpha: State<Float>): Float = alpha.value
