/*
 * Renders one dropdown option row and manages its hover highlight, its submenu's open and close
 * timing, and selection. Pointer Enter and Exit on the row set rowHovered and send paired +1/-1
 * counts to the parent through onHoverDelta. The LaunchedEffects react to those flags: they open
 * the submenu through the caller-owned onExpandedChange, or they schedule a deferred hide. The
 * submenu popup nests a NativeDropdownPopupMenu built from this row's children. Hover counts from
 * that tree go into subTreeHoverCount and are passed upward, so a hide only takes effect when the
 * row, the submenu box and the whole nested tree are unhovered.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Both colour animations use this easing curve.
 */
private val NativeDropdownEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Draws one option row of a native dropdown menu and wires its hover, submenu,
 * pointer and click behaviour.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeDropdownOptionRow(
    option: NativeDropdownOption,
    optionSize: NativeDropdownSize,
    inverted: Boolean,
    active: Boolean,
    childActive: Boolean,
    pending: Boolean,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
    renderLabel: (@Composable (NativeDropdownNode) -> Unit)?,
    renderOption: (@Composable (NativeDropdownRenderScope) -> Unit)?,
    nodeProps: ((NativeDropdownOption) -> NativeDropdownNodeProps)?,
    onHoverDelta: (Int) -> Unit,
    onNestedPopupHoverDelta: (Int) -> Unit,
    onPendingChange: (Any?) -> Unit,
    onSelect: (Any?, NativeDropdownOption?) -> Unit,
    scrollable: Boolean,
    optionTextSizeOverride: Int?,
    optionIconSizeOverride: Dp?,
    minMenuWidth: Dp?,
    maxMenuWidth: Dp?,
    activeKeyPath: List<Any?>,
    menuProps: ((NativeDropdownOption?, List<NativeDropdownNode>) -> NativeDropdownMenuProps)?,
    siblingHasIcon: Boolean,
    siblingHasSubmenu: Boolean,
) {
    val tokens = NativeThemeDefaults.semantic.dropdown
    val motion = NativeThemeDefaults.motion
    // Recomputed only when size or one of the two overrides changes, not on every recomposition.
    val spec = remember(optionSize, optionTextSizeOverride, optionIconSizeOverride) {
        dropdownSizeSpec(optionSize, optionTextSizeOverride, optionIconSizeOverride)
    }
    // Used only by clickable with indication = null, so no ripple is drawn; the visible feedback
    // comes from backgroundColor.
    val interactionSource = remember { MutableInteractionSource() }
    // All per-row state is keyed on option.key, so a row slot reused for another key starts
    // unhovered with no pending jobs. rowHovered follows the pointer exactly; rowHoverReported
    // records whether a +1 was sent so the matching -1 is sent once; rowHoverVisible drives the
    // highlight and may lag behind rowHovered.
    var rowHovered by remember(option.key) { mutableStateOf(false) }
    var rowHoverReported by remember(option.key) { mutableStateOf(false) }
    var rowHoverVisible by remember(option.key) { mutableStateOf(false) }
    var rowHoverHideJob by remember(option.key) { mutableStateOf<Job?>(null) }
    // Counts only children whose show flag is true. A row whose children are all hidden behaves as
    // a leaf: no arrow, no submenu, and a click selects it.
    val hasChildren = option.children.any { child ->
        when (child) {
            is NativeDropdownOption -> child.show
            is NativeDropdownGroupOption -> child.show
            is NativeDropdownDividerOption -> child.show
            is NativeDropdownRenderOption -> child.show
        }
    }
    // subMenuHovered tracks the pointer inside the submenu box. subMenuHoverReported pairs the
    // +1/-1 sent through onNestedPopupHoverDelta. subTreeHoverCount sums hover deltas from rows in
    // the nested menu and never goes below zero.
    var subMenuHovered by remember(option.key) { mutableStateOf(false) }
    var subMenuHoverReported by remember(option.key) { mutableStateOf(false) }
    var subTreeHoverCount by remember(option.key) { mutableStateOf(0) }
    var subMenuCloseJob by remember(option.key) { mutableStateOf<Job?>(null) }
    // Jobs launched here are cancelled when the row leaves composition.
    val subScope = rememberCoroutineScope()
    // The caller owns expanded; it only counts when there is something to show.
    val subMenuExpanded = hasChildren && expanded

    // Reports the submenu hover state to the parent popup once per change.
    fun reportSubMenuHover(hovered: Boolean) {
        // The guard makes this idempotent, so dispose, collapse and dismiss may all call it
        // without sending extra -1 values upward.
        if (subMenuHoverReported == hovered) return
        subMenuHoverReported = hovered
        onNestedPopupHoverDelta(if (hovered) 1 else -1)
    }

    // Closes the submenu unless the pointer is back on the row or inside the submenu tree.
    fun scheduleSubMenuHide() {
        // Only one hide may be pending, so any earlier one is cancelled first.
        subMenuCloseJob?.cancel()
        subMenuCloseJob = subScope.launch {
            // Suspends once so that pointer events already queued can run before the check. For
            // example, leaving the row for the submenu fires row Exit, which schedules this job,
            // and then submenu Enter, which sets subMenuHovered and cancels the job. The submenu
            // stays open.
            yield()
            if (!rowHovered && !subMenuHovered && subTreeHoverCount == 0) {
                onExpandedChange(false)
                subMenuHovered = false
                subTreeHoverCount = 0
                reportSubMenuHover(false)
            }
        }
    }

    val mergedNodeProps = remember(option, nodeProps) {
        mergeDropdownNodeProps(nodeProps?.invoke(option), option.props)
    }
    // Balances any outstanding hover counts when the row leaves composition or its key changes, so
    // the parent's totals are not left inflated.
    DisposableEffect(option.key) {
        onDispose {
            if (rowHoverReported) {
                rowHoverReported = false
                onHoverDelta(-1)
            }
            reportSubMenuHover(false)
        }
    }

    // Repeats the Enter handler's expansion as a state-driven path and handles leaving through the
    // deferred hide. Disabled rows and rows without visible children are ignored.
    LaunchedEffect(hasChildren, rowHovered, option.disabled) {
        if (!hasChildren || option.disabled) return@LaunchedEffect
        if (rowHovered) {
            subMenuCloseJob?.cancel()
            onExpandedChange(true)
        } else {
            scheduleSubMenuHide()
        }
    }

    // Whenever the submenu collapses, including when the parent sets expanded to false, its hover
    // state is cleared and any pending +1 is balanced.
    LaunchedEffect(subMenuExpanded) {
        if (!subMenuExpanded) {
            subMenuCloseJob?.cancel()
            subMenuHovered = false
            subTreeHoverCount = 0
            reportSubMenuHover(false)
        }
    }

    // The highlight appears at once on hover. On leave, it is kept until the submenu is unhovered,
    // and then it is cleared only if the pointer has not come back to the row. Example: moving
    // from the row into the submenu keeps the row lit; leaving the submenu for elsewhere fades it.
    LaunchedEffect(rowHovered) {
        if (rowHovered) {
            rowHoverHideJob?.cancel()
            rowHoverVisible = true
        } else {
            rowHoverHideJob?.cancel()
            rowHoverHideJob = subScope.launch {
                // Keep the hover highlight while the pointer stays inside the submenu.
                snapshotFlow { subMenuHovered }.first { hovered -> !hovered }
                if (!rowHovered) {
                    rowHoverVisible = false
                }
            }
        }
    }

    val hoverBackgroundColor = if (inverted) tokens.invertedOptionHover else tokens.optionHover
    // Idle is the hover colour with zero alpha, so the animation only fades the alpha and does not
    // pass through another hue.
    val idleBackgroundColor = hoverBackgroundColor.copy(alpha = 0f)
    // Priority is disabled, then active, then any hover-like state. The duration is 65% of
    // durationFast, truncated; for example, 150 ms gives 97 ms.
    val backgroundColor = animateColorAsState(
        targetValue = when {
            option.disabled -> idleBackgroundColor
            active -> if (inverted) tokens.invertedOptionActive else tokens.optionActive
            pending || rowHoverVisible || (hasChildren && (subMenuExpanded || subMenuHovered)) -> hoverBackgroundColor
            else -> idleBackgroundColor
        },
        animationSpec = tween((motion.durationFast * 0.65f).toInt(), easing = NativeDropdownEaseInOut),
        label = "nativeDropdownOptionBackground",
    )
    // Priority is disabled, then active, then childActive, then plain text. This is a separate
    // tween using the full durationFast.
    val textColor = animateColorAsState(
        targetValue = when {
            option.disabled -> if (inverted) tokens.invertedOptionTextDisabled else tokens.optionTextDisabled
            active -> if (inverted) tokens.invertedOptionTextActive else tokens.optionTextActive
            childActive -> if (inverted) tokens.invertedOptionTextChildActive else tokens.optionTextChildActive
            else -> if (inverted) tokens.invertedOptionText else tokens.optionText
        },
        animationSpec = tween(motion.durationFast, easing = NativeDropdownEaseInOut),
        label = "nativeDropdownOptionText",
    )
    // These modifiers sit before the padding, so hover and click cover the full row width while
    // the background is inset.
    val rowModifier = Modifier
        .fillMaxWidth()
        .heightIn(min = spec.itemMinHeight)
        .pointerHoverIcon(nativeClickablePointerIcon(!option.disabled))
        .onPointerEvent(PointerEventType.Press) { event ->
            if (option.disabled) {
                // Marks presses on disabled rows as consumed, so handlers that check consumption
                // ignore them; clickable is already disabled for them.
                event.changes.forEach { change -> change.consume() }
            }
        }
        .onPointerEvent(PointerEventType.Enter) {
            rowHovered = true
            if (!rowHoverReported) {
                rowHoverReported = true
                onHoverDelta(1)
            }
            // Entering a row makes it the pending key even if it is disabled, which gives it the
            // hover background.
            onPendingChange(option.key)
            if (hasChildren && !option.disabled) {
                subMenuCloseJob?.cancel()
                // Opens at once rather than waiting for the rowHovered effect, and cancels a hide
                // left from a brief exit.
                onExpandedChange(true)
            }
        }
        .onPointerEvent(PointerEventType.Exit) {
            rowHovered = false
            // A -1 is sent only when a +1 was, keeping the parent's count paired.
            if (rowHoverReported) {
                rowHoverReported = false
                onHoverDelta(-1)
            }
            if (hasChildren) {
                scheduleSubMenuHide()
            }
        }
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = !option.disabled,
        ) {
            // Rows with visible children toggle their submenu on click; only leaves call onSelect
            // here.
            if (hasChildren) {
                if (subMenuExpanded) {
                    onExpandedChange(false)
                } else {
                    subMenuCloseJob?.cancel()
                    onExpandedChange(true)
                }
            } else {
                onSelect(option.key, option)
            }
        }
    // Clips the animated background so the highlight has rounded corners.
    val optionShape = RoundedCornerShape(3.dp)
    Box {
        // The merged node props' modifier is appended after the row's own modifiers; when either
        // is null, nothing is added.
        Box(
            modifier = rowModifier
                .padding(horizontal = 4.dp)
                .then(mergedNodeProps?.modifier ?: Modifier)
        ) {
            // Kept as a lambda so a custom renderOption can wrap, reuse or replace the default
            // row.
            val defaultNode: @Composable () -> Unit = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = spec.itemMinHeight)
                        .clip(optionShape)
                        .background(backgroundColor.value),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (siblingHasIcon) {
                        // Without a custom renderer the option's own icon is drawn.
                        if (renderIcon != null) renderIcon(option) else option.icon?.invoke()
                    }
                    // The label takes all remaining width, which pushes the arrow slot to the
                    // trailing edge; long labels stay on one line with an ellipsis.
                    Box(modifier = Modifier.weight(1f)) {
                        if (renderLabel != null) {
                            renderLabel(option)
                        } else {
                            Text(
                                text = option.label,
                                color = textColor.value,
                                fontSize = spec.textSize.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                    if (siblingHasSubmenu) {
                        // Rows without children keep the arrow slot empty so labels stay aligned.
                        Canvas(modifier = Modifier.size(spec.itemMinHeight / 2)) {
                            if (hasChildren) {
                                val stroke = 1.dp.toPx()
                                drawLine(
                                    color = textColor.value,
                                    start = Offset(size.width * 0.35f, size.height * 0.25f),
                                    end = Offset(size.width * 0.65f, size.height * 0.5f),
                                    strokeWidth = stroke,
                                )
                                drawLine(
                                    color = textColor.value,
                                    start = Offset(size.width * 0.65f, size.height * 0.5f),
                                    end = Offset(size.width * 0.35f, size.height * 0.75f),
                                    strokeWidth = stroke,
                                )
                            }
                        }
                    }
                }
            }
            if (renderOption != null) {
                // The select callback given to a custom renderer selects any enabled option, even
                // a row with children.
                renderOption(NativeDropdownRenderScope(option, defaultNode) {
                    onSelect(option.key, option)
                })
            } else {
                defaultNode()
            }
        }
        // Dismissing the popup collapses it and resets the subtree count and the reported hover.
        NativeDropdownPopupHost(
            show = hasChildren && subMenuExpanded,
            animated = true,
            popupPositionProvider = NativeDropdownSubMenuPositionProvider(-1, 8),
            onDismissRequest = {
                onExpandedChange(false)
                subTreeHoverCount = 0
                reportSubMenuHover(false)
            }
        ) { visible ->
            if (hasChildren) {
                // This wrapper, not the nested menu's pointer callbacks (passed as no-ops), tracks
                // the pointer over the submenu. Enter cancels a pending hide and Exit schedules
                // one. Hover deltas from nested rows update subTreeHoverCount and are also
                // forwarded upward. A missing nodeProps becomes a lambda giving default props.
                // Nested selections go straight to this row's onSelect.
                Box(
                    modifier = Modifier
                        .onPointerEvent(PointerEventType.Enter) {
                            subMenuHovered = true
                            subMenuCloseJob?.cancel()
                            reportSubMenuHover(true)
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            subMenuHovered = false
                            scheduleSubMenuHide()
                        }
                ) {
                    // Nested menu beside the row, fed by this row's children.
                    NativeDropdownPopupMenu(
                        options = option.children,
                        menuSize = optionSize,
                        inverted = inverted,
                        animated = true,
                        visible = visible,
                        placement = NativeDropdownPlacement.RightStart,
                        arrow = false,
                        maxHeight = 280.dp,
                        menuWidth = null,
                        minMenuWidth = minMenuWidth,
                        maxMenuWidth = maxMenuWidth,
                        scrollable = scrollable,
                        optionTextSizeOverride = optionTextSizeOverride,
                        optionIconSizeOverride = optionIconSizeOverride,
                        activeKeyPath = activeKeyPath,
                        renderIcon = renderIcon,
                        renderLabel = renderLabel,
                        renderOption = renderOption,
                        nodeProps = nodeProps ?: { NativeDropdownNodeProps() },
                        menuProps = menuProps,
                        onPointerEnter = {},
                        onPointerExit = {},
                        onHoverDelta = { delta ->
                            subTreeHoverCount = (subTreeHoverCount + delta).coerceAtLeast(0)
                            onNestedPopupHoverDelta(delta)
                        },
                        onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                        onSelect = { key, selected ->
                            onSelect(key, selected)
                        },
                        parentOption = option,
                    )
                }
            }
        }
    }
}
