/*
 * Renders one dropdown row and, when the option has at least one visible child, a nested popup
 * panel holding those children. Hover moves in two directions: pointer Enter and Exit on the row
 * report +1 or -1 to the parent through onHoverDelta, while the nested panel's deltas build
 * subTreeHoverCount and go outward through onNestedPopupHoverDelta. The caller owns expansion: the
 * row only requests changes through onExpandedChange and reads the result back from expanded.
 * Delayed jobs on subScope hide the sub-menu after 150 ms and the highlight after 80 ms, and they
 * are cancelled if the pointer returns first.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Used by both colour tweens below, so background and text change on the same curve.
 */
private val NativeDropdownEaseInOut = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

// One row of a dropdown menu: hover highlight, sub-menu popup, pointer handling and click behaviour.
@Composable
private fun NativeDropdownOptionRow(
    option: NativeDropdownOption,
    optionSize: NativeDropdownSize,
    inverted: Boolean,
    active: Boolean,
    childActive: Boolean,
    pending: Boolean,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    renderIcon: @Composable (NativeDropdownOption) -> Unit,
    renderLabel: @Composable (NativeDropdownNode) -> Unit,
    renderOption: (@Composable (NativeDropdownRenderScope) -> Unit)?,
    nodeProps: ((NativeDropdownOption) -> NativeDropdownNodeProps?)?,
    onHoverDelta: (Int) -> Unit,
    onNestedPopupHoverDelta: (Int) -> Unit,
    onPendingChange: (Any?) -> Unit,
    onSelect: (Any?, NativeDropdownOption) -> Unit,
    scrollable: Boolean,
    optionTextSizeOverride: Int?,
    optionIconSizeOverride: Dp?,
    minMenuWidth: Dp?,
    maxMenuWidth: Dp?,
    activeKeyPath: List<Any?>,
    menuProps: ((NativeDropdownOption, List<NativeDropdownNode>) -> NativeDropdownMenuProps?)?,
    siblingHasIcon: Boolean,
    siblingHasSubmenu: Boolean,
    interactive: Boolean,
    keyboard: Boolean,
    keyboardPendingPath: List<Any?>,
    onKeyboardEvent: (KeyEvent) -> Boolean,
    onPointerInteraction: () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.dropdown
    val motion = NativeThemeDefaults.motion
    // The spec is rebuilt only when the size or one of the two overrides changes.
    val spec = remember(optionSize, optionTextSizeOverride, optionIconSizeOverride) {
        dropdownSizeSpec(optionSize, optionTextSizeOverride, optionIconSizeOverride)
    }
    val interactionSource = remember { MutableInteractionSource() }
    // These states are keyed on option.key, so when this slot shows a different option its hover
    // state resets instead of carrying over.
    var rowHovered by remember(option.key) { mutableStateOf(false) }
    // This holds what was last sent to the parent, kept apart from rowHovered, so every +1 is
    // matched by exactly one -1.
    var rowHoverReported by remember(option.key) { mutableStateOf(false) }
    var rowHoverVisible by remember(option.key) { mutableStateOf(false) }
    var rowHoverHideJob by remember(option.key) { mutableStateOf<Job?>(null) }
    // Only children with show set count. An option whose children are all hidden acts as a leaf:
    // it has no popup and no arrow, and a click selects it.
    val hasChildren = option.children.any {
        when (it) {
            is NativeDropdownOption -> it.show
            is NativeDropdownGroupOption -> it.show
            is NativeDropdownDividerOption -> it.show
            is NativeDropdownRenderOption -> it.show
        }
    }
    var subMenuHovered by remember(option.key) { mutableStateOf(false) }
    var subMenuHoverReported by remember(option.key) { mutableStateOf(false) }
    // This is the net sum of hover deltas from rows inside the sub-menu panel, clamped at zero.
    var subTreeHoverCount by remember(option.key) { mutableStateOf(0) }
    var subMenuCloseJob by remember(option.key) { mutableStateOf<Job?>(null) }
    val subScope = rememberCoroutineScope()
    // A true expanded on a row without visible children is ignored.
    val subMenuExpanded = hasChildren && expanded
    val mergedNodeProps = remember(option, nodeProps) {
        mergeDropdownNodeProps(nodeProps?.invoke(option), option.props)
    }

    // Reports this row's hover to the parent menu only when it changes.
    fun reportRowHover(hovered: Boolean) {
        // The guard makes repeated calls harmless: an Exit followed by dispose sends -1 only once.
        if (rowHoverReported == hovered) return
        rowHoverReported = hovered
        onHoverDelta(if (hovered) 1 else -1)
    }

    // Reports the sub-menu's hover to the enclosing popup only when it changes.
    fun reportSubMenuHover(hovered: Boolean) {
        if (subMenuHoverReported == hovered) return
        subMenuHoverReported = hovered
        onNestedPopupHoverDelta(if (hovered) 1 else -1)
    }

    // Closes the sub-menu after a short grace period unless the pointer comes back to the row or the sub-tree.
    fun scheduleSubMenuHide() {
        subMenuCloseJob?.cancel()
        // The earlier job is cancelled first, so only the latest schedule can close the menu, and
        // each new call restarts the 150 ms wait.
        subMenuCloseJob = subScope.launch {
            delay(150)
            // State is read again after the delay because the pointer may have come back while the
            // job waited.
            if (!rowHovered && !subMenuHovered && subTreeHoverCount == 0) {
                onExpandedChange(false)
                reportSubMenuHover(false)
            }
        }
    }

    // Any hover still reported is withdrawn when the row leaves composition, so the parent
    // counters do not stay raised.
    DisposableEffect(option.key) {
        onDispose {
            reportRowHover(false)
            reportSubMenuHover(false)
        }
    }
    // On first composition rowHovered is false, so a parent row schedules a hide and the sub-menu
    // closes after 150 ms unless the row or its sub-tree is hovered by then.
    LaunchedEffect(hasChildren, rowHovered, option.disabled) {
        if (hasChildren && !option.disabled) {
            if (rowHovered) {
                subMenuCloseJob?.cancel()
                onExpandedChange(true)
            } else {
                scheduleSubMenuHide()
            }
        }
    }
    // On any collapse, whatever caused it, sub-tree tracking goes back to zero and the enclosing
    // popup's count is released before the next open.
    LaunchedEffect(subMenuExpanded) {
        if (!subMenuExpanded) {
            subMenuCloseJob?.cancel()
            subMenuHovered = false
            subTreeHoverCount = 0
            reportSubMenuHover(false)
        }
    }
    // The highlight shows at once on enter. Hiding waits 80 ms and is skipped while the sub-menu
    // is hovered, so the row stays lit as the pointer moves into its sub-menu.
    LaunchedEffect(rowHovered) {
        if (rowHovered) {
            rowHoverHideJob?.cancel()
            rowHoverVisible = true
        } else {
            rowHoverHideJob?.cancel()
            rowHoverHideJob = subScope.launch {
                delay(80)
                if (!rowHovered && !subMenuHovered) {
                    rowHoverVisible = false
                }
            }
        }
    }

    val hoverBackgroundColor = if (inverted) tokens.invertedOptionHover else tokens.optionHover
    // This is the hover colour made fully transparent, so the animation fades alpha instead of
    // passing through another hue.
    val idleBackgroundColor = hoverBackgroundColor.copy(alpha = 0.0f)
    // The order of priority is disabled, then active, then idle, then hover. Example: a parent
    // whose sub-menu is open has hasChildren true and subMenuExpanded true, so the idle branch is
    // false and the row stays highlighted after the pointer leaves.
    val background by animateColorAsState(
        targetValue = when {
            option.disabled -> idleBackgroundColor
            active -> if (inverted) tokens.invertedOptionActive else tokens.optionActive
            !pending && !rowHoverVisible && (!hasChildren || !subMenuExpanded && !subMenuHovered) -> idleBackgroundColor
            else -> hoverBackgroundColor
        },
        animationSpec = tween(
            durationMillis = (motion.durationFast * 0.65f).toInt(),
            easing = NativeDropdownEaseInOut,
        ),
        label = "nativeDropdownOptionBackground",
    )
    // childActive applies only when the option itself is neither disabled nor active.
    val textColor by animateColorAsState(
        targetValue = when {
            option.disabled -> if (inverted) tokens.invertedOptionTextDisabled else tokens.optionTextDisabled
            active -> if (inverted) tokens.invertedOptionTextActive else tokens.optionTextActive
            childActive -> if (inverted) tokens.invertedOptionTextChildActive else tokens.optionTextChildActive
            else -> if (inverted) tokens.invertedOptionText else tokens.optionText
        },
        animationSpec = tween(durationMillis = motion.durationFast, easing = NativeDropdownEaseInOut),
        label = "nativeDropdownOptionText",
    )

    // The background tween runs for 65% of durationFast, truncated: a durationFast of 200 gives
    // 130 ms.
    val rowModifier = Modifier
        .fillMaxWidth()
        .heightIn(min = spec.itemMinHeight)
        .pointerHoverIcon(nativeClickablePointerIcon(interactive && !option.disabled))
        .nativeOnPointerEvent(PointerEventType.Press) { event ->
            if (!interactive || option.disabled) {
                // Press changes are marked consumed while the row is inert, so handlers that skip
                // consumed changes ignore the press.
                event.changes.forEach { it.consume() }
            }
        }
        .nativeOnPointerEvent(PointerEventType.Enter) { _ ->
            if (interactive) {
                // A disabled row still counts as hovered for its parent, but it never becomes
                // pending and never opens.
                onPointerInteraction()
                rowHovered = true
                reportRowHover(true)
                if (!option.disabled) {
                    onPendingChange(option.key)
                    if (hasChildren) {
                        subMenuCloseJob?.cancel()
                        onExpandedChange(true)
                    }
                }
            }
        }
        .nativeOnPointerEvent(PointerEventType.Exit) { _ ->
            rowHovered = false
            reportRowHover(false)
            if (interactive) {
                if (hasChildren) {
                    scheduleSubMenuHide()
                }
            }
        }
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = interactive && !option.disabled,
        ) {
            // A click also sets the pending key, so pointer and keyboard point at the same row.
            onPointerInteraction()
            onPendingChange(option.key)
            if (hasChildren) {
                // Closing resets the same state as the collapse effect, but at once instead of
                // after the next recomposition.
                if (subMenuExpanded) {
                    subMenuCloseJob?.cancel()
                    subMenuHovered = false
                    subTreeHoverCount = 0
                    reportSubMenuHover(false)
                    onExpandedChange(false)
                } else {
                    subMenuCloseJob?.cancel()
                    onExpandedChange(true)
                }
            } else {
                // Only leaf rows select; rows with visible children only toggle their sub-menu.
                onSelect(option.key, option)
            }
        }
    val optionShape = RoundedCornerShape(3.dp)

    Box {
        Box(
            modifier = rowModifier
                .padding(horizontal = 4.dp)
                .then(mergedNodeProps?.modifier ?: Modifier)
        ) {
            // The default row is built as a lambda so renderOption can place it, wrap it or
            // replace it; the scope's callback selects this option.
            val defaultNode: @Composable () -> Unit = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = spec.itemMinHeight)
                        .clip(optionShape)
                        .background(background, optionShape),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This depends on the siblings, not on this option, so in a panel either every
                    // row calls renderIcon or none does.
                    if (siblingHasIcon) {
                        renderIcon(option)
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        renderLabel(option)
                    }
                    // The arrow needs both this row's children and a sibling flag, so rows without
                    // a sub-menu leave no gap when no sibling has one either.
                    if (siblingHasSubmenu && hasChildren) {
                        BasicText(text = "\u203A", style = TextStyle(color = textColor))
                    }
                }
            }
            if (renderOption != null) {
                renderOption(NativeDropdownRenderScope(option, defaultNode) { onSelect(option.key, option) })
            } else {
                defaultNode()
            }
        }
        // Dismissal collapses the sub-menu and clears sub-tree tracking, the same reset that a
        // click does.
        NativeDropdownPopupHost(
            hasChildren && subMenuExpanded,
            true,
            NativeDropdownSubMenuPositionProvider(-1, 8),
            onDismissRequest = {
                onExpandedChange(false)
                subTreeHoverCount = 0
                reportSubMenuHover(false)
            },
        ) { _ ->
            if (hasChildren) {
                // The child panel receives the same renderers, sizes and callbacks, so deeper
                // levels are built again through this same row. Only onHoverDelta is local, and it
                // feeds this row's counter.
                NativeDropdownMenuPanel(
                    nodes = option.children,
                    menuProps = menuProps?.invoke(option, option.children),
                    optionSize = optionSize,
                    inverted = inverted,
                    interactive = interactive,
                    keyboard = keyboard,
                    keyboardPendingPath = keyboardPendingPath,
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
                    onHoverDelta = { delta ->
                        subTreeHoverCount = (subTreeHoverCount + delta).coerceAtLeast(0)
                        val hovered = subTreeHoverCount > 0
                        subMenuHovered = hovered
                        reportSubMenuHover(hovered)
                        if (hovered) {
                            // Example: the pointer leaves the row and a close is scheduled. It
                            // then enters a sub-menu row within 150 ms, the count rises to 1, and
                            // the close is cancelled. When the count falls back to 0 and the row
                            // is not hovered, a new close is scheduled.
                            subMenuCloseJob?.cancel()
                        } else if (!rowHovered) {
                            scheduleSubMenuHide()
                        }
                    },
                    onKeyboardEvent = onKeyboardEvent,
                    onPointerInteraction = onPointerInteraction,
                    onSelect = onSelect,
                )
            }
        }
    }
}
