/*
 * Draws one row of a tree as a Box holding a Row. The Row has one indent column per ancestor, a
 * switcher column, an optional checkbox on either side, and a content area with prefix, label and
 * suffix. A drop mark is laid over the row while it is a drop target. The blockLine flag decides
 * whether the click handler and hover colour sit on the whole row or only on the content area. The
 * row's root bounds are stored on every layout pass, and drag positions are shifted by those
 * bounds before they go to the shared NativeDragSession. The private draw helpers at the end paint
 * the guide lines and the default arrow.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.theme.NativeTreeTokens
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeDragSession
import xyz.valmevex.compose.nativeui.core.NativeDropPosition
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// The easing curve and the composable that draws a single tree row,
// including its indentation, switcher, checkbox, prefix, label, suffix and drag handling.
// Helpers it calls that are declared elsewhere in this file:
//   handleRowPress(nodeProps: NativeTreeNodeProps?, bounds: MutableState<Rect?>, offset: Offset)
//   storeRowBounds(onRowBounds: (Rect) -> Unit, bounds: MutableState<Rect?>, coordinates: LayoutCoordinates)
//   drawTreeLine(tokens: NativeTreeTokens, scope: DrawScope)
//   drawLeafLine(tokens: NativeTreeTokens, node: NativeTreeNodeRecord, scope: DrawScope)
//   drawSwitcherIcon(tokens: NativeTreeTokens, scope: DrawScope)
//   drawRowHighlight(disabled: Boolean, node: NativeTreeNodeRecord, tokens: NativeTreeTokens, contentColor: Color, scope: DrawScope)
//   NativeTreeCheckboxHost(checked: Boolean, indeterminate: Boolean, disabled: Boolean, spec: NativeTreeSpec, onToggle: () -> Unit)
//   nativeTreeClickModifier(clickable: Boolean, source: MutableInteractionSource, hasDoubleClick: Boolean, onClick: () -> Unit, onDoubleClick: () -> Unit, onPress: (Offset) -> Unit): Modifier
//   BoxScope.NativeTreeDropMark(position: NativeDropPosition, color: Color)
//   NativeTreeLoadingSpinner(color: Color, size: Dp, strokeWidth: Dp)
private val NativeTreeEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Takes every visual state from the caller. Checked, selected, expanded, loading, pending and the
 * drop position are all parameters, and changes are only reported through the callbacks. The row
 * therefore keeps no tree state of its own apart from hover, cached bounds and the switcher
 * animation.
 */
@Composable
internal fun NativeTreeRow(
    node: NativeTreeNodeRecord,
    spec: NativeTreeSpec,
    showLine: Boolean,
    ellipsis: Boolean,
    blockLine: Boolean,
    blockNode: Boolean,
    checkboxPlacement: NativeTreeCheckboxPlacement,
    checked: Boolean,
    indeterminate: Boolean,
    selected: Boolean,
    highlight: Boolean,
    expanded: Boolean,
    loading: Boolean,
    pending: Boolean,
    disabled: Boolean,
    checkable: Boolean,
    renderLabel: (@Composable (NativeTreeRenderState) -> Unit)?,
    renderPrefix: (@Composable (NativeTreeRenderState) -> Unit)?,
    renderSuffix: (@Composable (NativeTreeRenderState) -> Unit)?,
    renderSwitcherIcon: (@Composable (expanded: Boolean, selected: Boolean, option: NativeTreeOption) -> Unit)?,
    spinProps: NativeTreeSpinProps,
    nodeProps: NativeTreeNodeProps?,
    dropTargetPosition: NativeDropPosition?,
    onToggleExpand: () -> Unit,
    onToggleCheck: () -> Unit,
    onNodeAction: () -> Unit,
    onRowBounds: (Rect) -> Unit,
    draggable: Boolean,
    dragSession: NativeDragSession<NativeTreeNodeRecord>,
    onDragStart: () -> Unit,
    onDragMove: (Offset) -> Unit,
    onDragEnd: () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.tree
    // Is shared by the whole-row and content click modifiers, of which only one is attached. Hover
    // over whichever is active drives both background choices.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // Is keyed on node.key, so a row reused for another node drops the old bounds. Until the next
    // layout, drag positions then pass through unshifted.
    val rowBoundsInRoot = remember(node.key) { mutableStateOf<Rect?>(null) }
    // Is rebuilt on each composition and passed to the label, prefix and suffix callbacks.
    val renderState = NativeTreeRenderState(
        option = node.option,
        checked = checked,
        selected = selected,
    )
    // Is false when either the tree or the node is disabled. It gates the hover colours and both
    // click modifiers.
    val clickable = !disabled && !node.disabled
    val labelTextColor = when {
        disabled || node.disabled -> tokens.textDisabled
        else -> tokens.text
    }
    // Is only painted when blockLine is set. Precedence is selected, then pending, then hover, so
    // a row that is both selected and pending shows nodeActive.
    val rowBackground = when {
        selected -> tokens.nodeActive
        pending -> tokens.nodeHover
        hovered && blockLine && clickable -> tokens.nodeHover
        else -> Color.Transparent
    }
    // Is transparent under blockLine because the outer Box already carries the colour. Otherwise
    // it follows the same precedence, and here hover does not need blockLine.
    val contentBackground = when {
        blockLine -> Color.Transparent
        selected -> tokens.nodeActive
        pending -> tokens.nodeHover
        hovered && clickable -> tokens.nodeHover
        else -> Color.Transparent
    }
    val motion = NativeThemeDefaults.motion
    // Animates between 0 and 90 degrees using the theme's fast duration. Both a custom switcher
    // icon and the default arrow use this same angle.
    val switcherRotation by animateFloatAsState(
        targetValue = if (expanded) 90f else 0f,
        animationSpec = tween(durationMillis = motion.durationFast, easing = NativeTreeEasing),
        label = "nativeTreeSwitcherRotation",
    )

    // Under blockLine the click handler covers the whole row, including the indent and checkbox
    // columns. Otherwise the same handler is attached to the content area below. onNodeAction runs
    // before nodeProps.onClick, and double-click handling is enabled only when nodeProps supplies
    // onDoubleClick.
    val rowClickModifier = if (blockLine) {
        nativeTreeClickModifier(
            clickable = clickable,
            interactionSource = interactionSource,
            hasDoubleClick = nodeProps?.onDoubleClick != null,
            onClick = {
                onNodeAction()
                nodeProps?.onClick?.invoke()
            },
            onDoubleClick = { nodeProps?.onDoubleClick?.invoke() },
            onSecondaryClick = { offset -> onRowSecondaryClick(nodeProps, rowBoundsInRoot, offset) },
        )
    } else {
        Modifier
    }

    // Padding comes before clip and background, so the vertical wrapper padding stays outside the
    // rounded fill. The caller's nodeProps modifier is applied inside the fill but before the
    // click handler.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = spec.wrapperPaddingVertical)
            .clip(RoundedCornerShape(spec.borderRadius))
            .background(if (blockLine) rowBackground else Color.Transparent)
            .then(nodeProps?.modifier ?: Modifier)
            .then(rowClickModifier)
            .onGloballyPositioned { coordinates ->
                storeRowBounds(
                    onRowBounds = onRowBounds,
                    bounds = rowBoundsInRoot,
                    coordinates = coordinates,
                )
            }
            .pointerInput(node.key, draggable) {
                // Returning early installs no detector, so the row starts no drag. The block
                // restarts when node.key or draggable changes.
                if (!draggable || disabled || node.disabled) return@pointerInput
                // Gesture positions are local to the row and are shifted into root coordinates
                // with the stored bounds. Both end and cancel call onDragEnd first and then clear
                // the session.
                detectDragGestures(
                    onDragStart = { offset ->
                        val rect = rowBoundsInRoot.value
                        val rootOffset = if (rect != null) {
                            // For a row at root (40, 120) pressed at (10, 8), the session starts
                            // at (50, 128).
                            Offset(rect.left + offset.x, rect.top + offset.y)
                        } else {
                            // Until the first layout has stored bounds, the local offset is passed
                            // on unchanged.
                            offset
                        }
                        dragSession.begin(
                            item = node,
                            position = rootOffset,
                        )
                        onDragStart()
                    },
                    onDragEnd = {
                        onDragEnd()
                        dragSession.clear()
                    },
                    onDragCancel = {
                        onDragEnd()
                        dragSession.clear()
                    },
                    onDrag = { change, _ ->
                        val rect = rowBoundsInRoot.value
                        val rootOffset = if (rect != null) {
                            // Each move is shifted the same way. The change is consumed only after
                            // the session and the caller have seen the new position.
                            Offset(rect.left + change.position.x, rect.top + change.position.y)
                        } else {
                            change.position
                        }
                        dragSession.move(rootOffset)
                        onDragMove(rootOffset)
                        change.consume()
                    },
                )
            },
    ) {
        // Children go left to right: ancestor columns, the switcher column, a left checkbox, the
        // content area, then a right checkbox.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Adds one indent-wide column per flag. A guide line is drawn only when showLine is on
            // and that column's flag is false.
            node.ancestorLastFlags.forEach { isLast ->
                Box(
                    modifier = Modifier
                        .width(spec.indent)
                        .height(spec.nodeContentHeight),
                ) {
                    if (showLine && !isLast) {
                        Canvas(
                            modifier = Modifier.matchParentSize(),
                            onDraw = { drawTreeLine(tokens, this) },
                        )
                    }
                }
            }
            // Is exactly as wide as an ancestor column. With two flags and a 24dp indent, the
            // content starts at 72dp, or later when a left checkbox is present.
            Box(
                modifier = Modifier
                    .width(spec.indent)
                    .height(spec.nodeContentHeight),
                contentAlignment = Alignment.Center,
            ) {
                // Leaves get the connector line in this column, while non-leaves get the switcher
                // instead and no line.
                if (showLine && node.isLeaf) {
                    Canvas(
                        modifier = Modifier.matchParentSize(),
                        onDraw = { drawLeafLine(tokens, node, this) },
                    )
                }
                // Uses its own interaction source with no indication, so pressing the switcher
                // shows no ripple. Its hover does not feed the row's hover colour. A click only
                // calls onToggleExpand.
                if (!node.isLeaf) {
                    val switcherInteraction = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .width(spec.indent)
                            .height(spec.nodeContentHeight)
                            .pointerHoverIcon(nativeClickablePointerIcon(!disabled && !node.disabled))
                            .clickable(
                                interactionSource = switcherInteraction,
                                indication = null,
                                enabled = !disabled && !node.disabled,
                                onClick = onToggleExpand,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Loading takes precedence over both the custom and the default icon, and
                        // the spinner is never rotated.
                        if (loading) {
                            // Clamping keeps the spinner from collapsing. A 16dp switcher at scale
                            // 0.5 gives 8dp, and a scale of 0 gives 1.6dp.
                            val spinnerScale = spinProps.scale.coerceAtLeast(0.1f)
                            val spinnerSize = spec.switcherSize * spinnerScale
                            // An explicit spin colour wins. Otherwise the colour is the loading
                            // token, or the disabled text token when the tree or node is disabled.
                            val spinnerColor = spinProps.color ?: if (!disabled && !node.disabled) {
                                tokens.loading
                            } else {
                                tokens.textDisabled
                            }
                            NativeTreeLoadingSpinner(
                                color = spinnerColor,
                                size = spinnerSize,
                                strokeWidth = spinProps.strokeWidth,
                            )
                        } else if (renderSwitcherIcon != null) {
                            // The custom icon is wrapped so it turns with the same animation. The
                            // callback should draw its collapsed pose.
                            Box(modifier = Modifier.rotate(switcherRotation)) {
                                renderSwitcherIcon(expanded, selected, node.option)
                            }
                        } else {
                            // Sized to switcherSize and centred by the enclosing Box.
                            Canvas(
                                modifier = Modifier
                                    .size(spec.switcherSize)
                                    .rotate(switcherRotation),
                                onDraw = { drawSwitcherIcon(tokens, this) },
                            )
                        }
                    }
                }
            }
            // The checkbox is also disabled by the node's own checkboxDisabled flag, independently
            // of the row's clickability.
            if (checkable && checkboxPlacement == NativeTreeCheckboxPlacement.Left) {
                NativeTreeCheckboxHost(
                    checked = checked,
                    indeterminate = indeterminate,
                    disabled = disabled || node.disabled || node.checkboxDisabled,
                    spec = spec,
                    onToggleCheck = onToggleCheck,
                )
            }
            // The area fills the remaining width under blockNode or blockLine, and otherwise wraps
            // its content. The minimum height keeps short labels as tall as the indent columns.
            val textModifier = Modifier
                .then(if (blockNode || blockLine) Modifier.weight(1f) else Modifier)
                .defaultMinSize(minHeight = spec.nodeContentHeight)
                .clip(RoundedCornerShape(spec.borderRadius))
                .background(contentBackground)
                .then(
                    if (!blockLine) {
                        // Attaching the handler here keeps clicks on the indent, switcher and
                        // checkbox columns from firing the node action when blockLine is off.
                        nativeTreeClickModifier(
                            clickable = clickable,
                            interactionSource = interactionSource,
                            hasDoubleClick = nodeProps?.onDoubleClick != null,
                            onClick = {
                                onNodeAction()
                                nodeProps?.onClick?.invoke()
                            },
                            onDoubleClick = { nodeProps?.onDoubleClick?.invoke() },
                            onSecondaryClick = { offset -> onRowSecondaryClick(nodeProps, rowBoundsInRoot, offset) },
                        )
                    } else {
                        Modifier
                    },
                )
            // Padding follows the background and click modifiers, so the 4dp and 6dp insets lie
            // inside the highlighted, clickable area.
            Row(
                modifier = textModifier.padding(start = 4.dp, end = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Option slots take no render state, so they are wrapped to match the render callbacks.
                val prefix: (@Composable (NativeTreeRenderState) -> Unit)? = renderPrefix
                    ?: node.option.prefix?.let { content -> @Composable { _: NativeTreeRenderState -> content() } }
                // An explicit render callback takes precedence over the option's own slot, the
                // same as for prefix.
                val suffix: (@Composable (NativeTreeRenderState) -> Unit)? = renderSuffix
                    ?: node.option.suffix?.let { content -> @Composable { _: NativeTreeRenderState -> content() } }
                // Adds nothing and no gap when there is neither a callback nor a slot.
                prefix?.invoke(renderState)
                // Ellipsis needs a bounded width, so the label box is also weighted when ellipsis
                // is on, even if the content area itself wraps.
                val labelBoxModifier = Modifier
                    .then(if (blockNode || blockLine || ellipsis) Modifier.weight(1f) else Modifier)
                    .then(
                        if (highlight) {
                            // Passes the row's disabled flag and the label colour. Nothing is
                            // drawn behind the label when highlight is false.
                            Modifier.drawBehind { drawRowDivider(disabled, node, tokens, labelTextColor, this) }
                        } else {
                            Modifier
                        },
                    )
                Box(modifier = labelBoxModifier) {
                    // A custom label replaces the Text entirely, so labelTextColor and the
                    // ellipsis settings do not reach it.
                    if (renderLabel != null) {
                        renderLabel(renderState)
                    } else {
                        // Line height is fontSize times lineHeight, so 14 and 1.5 give 21sp. With
                        // ellipsis off, the label may wrap without limit.
                        Text(
                            text = node.label,
                            color = labelTextColor,
                            fontSize = spec.fontSize.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = (spec.fontSize * spec.lineHeight).sp,
                            overflow = if (ellipsis) TextOverflow.Ellipsis else TextOverflow.Clip,
                            maxLines = if (ellipsis) 1 else Int.MAX_VALUE,
                        )
                    }
                }
                // The Spacer adds to the 8dp arrangement gaps on both sides, leaving 24dp between
                // the label and the suffix.
                suffix?.let {
                    Spacer(modifier = Modifier.width(8.dp))
                    it(renderState)
                }
            }
            // Mirrors the left placement, so at most one checkbox is shown for a given placement
            // value.
            if (checkable && checkboxPlacement == NativeTreeCheckboxPlacement.Right) {
                NativeTreeCheckboxHost(
                    checked = checked,
                    indeterminate = indeterminate,
                    disabled = disabled || node.disabled || node.checkboxDisabled,
                    spec = spec,
                    onToggleCheck = onToggleCheck,
                )
            }
        }
        // Is composed after the Row inside the Box, so it paints over the row content. A null
        // position draws nothing.
        dropTargetPosition?.let { position ->
            NativeTreeDropMark(position = position, color = tokens.dropMark)
        }
    }
}

// Keeps the row's bounds in root coordinates and reports them to the tree.
private fun storeRowBounds(onRowBounds: (Rect) -> Unit, bounds: MutableState<Rect?>, coordinates: LayoutCoordinates) {
    // Runs on each global reposition, including scrolling, so the drag code and the tree always
    // receive current root bounds.
    val rect = coordinates.boundsInRoot()
    bounds.value = rect
    onRowBounds(rect)
}

// The vertical guide of an ancestor column, down the middle of the column.
private fun drawTreeLine(tokens: NativeTreeTokens, scope: DrawScope) {
    with(scope) {
        val x = size.width / 2f
        // The stroke is 1dp converted with the current density and centred horizontally in the
        // column.
        drawLine(tokens.line, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1.dp.toPx())
    }
}

// The connector in a leaf's switcher column: down from the top (to the bottom unless it is the
// last child) and across to the label.
private fun drawLeafLine(tokens: NativeTreeTokens, node: NativeTreeNodeRecord, scope: DrawScope) {
    with(scope) {
        val stroke = 1.dp.toPx()
        val x = size.width / 2f
        val y = size.height / 2f
        // In a 24 by 32 column, the vertical segment runs at x 12 from 0 to 16 for a last child,
        // or to 32 otherwise.
        drawLine(tokens.line, Offset(x, 0f), Offset(x, if (node.isLastChild) y else size.height), strokeWidth = stroke)
        // The horizontal segment runs from the centre (12, 16) to the column's right edge (24,
        // 16).
        drawLine(tokens.line, Offset(x, y), Offset(size.width, y), strokeWidth = stroke)
    }
}

// The switcher arrow: a small triangle pointing right, rotated by the row when expanded.
private fun drawSwitcherIcon(tokens: NativeTreeTokens, scope: DrawScope) {
    with(scope) {
        val w = size.width
        val h = size.height
        // For a 16 by 16 area the triangle's points are (5.6, 4), (11.2, 8) and (5.6, 12). A 90
        // degree rotation turns it downward.
        val path = Path().apply {
            moveTo(w * 0.35f, h * 0.25f)
            lineTo(w * 0.7f, h * 0.5f)
            lineTo(w * 0.35f, h * 0.75f)
            close()
        }
        // Is filled with the arrow token, since drawPath fills by default.
        drawPath(path, tokens.arrow)
    }
}
