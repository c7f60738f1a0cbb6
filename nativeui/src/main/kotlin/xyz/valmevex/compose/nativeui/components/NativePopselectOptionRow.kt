/*
 * Renders one menu entry. Group nodes become a plain header, while option nodes become a clickable
 * row with an animated label color and, optionally, a fading checkmark. Selection arrives as a set
 * of values and each row checks its own value against it. A click runs the node props' own click
 * handler first and then onOptionSelect with the node's option. Presses are also watched on their
 * own, so they can be consumed on disabled rows and so secondary presses can be passed to
 * handleSecondaryClick. The label color and the checkmark fades use the same duration and easing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * This is the same curve as FastOutSlowInEasing and is shared by the text color and checkmark
 * fades.
 */
private val NativePopselectEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Group nodes take no selection state or callbacks. Only option nodes read selectedValues,
 * nodeProps and onOptionSelect.
 */
@Composable
internal fun NativePopselectMenuNode(
    node: NativePopselectMenuNode,
    selectedValues: Set<String>,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    showCheckmark: Boolean,
    renderLabel: (@Composable (NativeSelectOption, Boolean) -> Unit)?,
    nodeProps: ((NativeSelectOption) -> NativePopselectNodeProps)?,
    onOptionSelect: (NativeSelectOption) -> Unit,
) {
    when (node) {
        is NativePopselectMenuNode.Group -> {
            NativeInternalSelectGroupHeader(
                label = node.label,
                itemHeight = itemHeight,
                fontSize = itemFontSize,
            )
        }

        is NativePopselectMenuNode.Option -> {
            val option = node.item
            // Membership is tested by value, so two options that share a value are both shown as
            // selected whenever that value is selected.
            val selected = selectedValues.contains(option.value)
            // A null result, or a null nodeProps function, leaves the row with a plain Modifier
            // and no extra click or secondary-click callbacks.
            val props = nodeProps?.invoke(option)
            // Keeping this lambda stable while node and onOptionSelect are unchanged also keeps
            // the row's remembered onClick from being rebuilt on every recomposition.
            val selectOption = remember(node, onOptionSelect) {
                {
                    onOptionSelect(node.item)
                }
            }
            NativePopselectOptionRow(
                option = option,
                selected = selected,
                itemHeight = itemHeight,
                itemFontSize = itemFontSize,
                showCheckmark = showCheckmark,
                renderLabel = renderLabel,
                nodeProps = props,
                onSelect = selectOption,
            )
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativePopselectOptionRow(
    option: NativeSelectOption,
    selected: Boolean,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    showCheckmark: Boolean,
    renderLabel: (@Composable (NativeSelectOption, Boolean) -> Unit)?,
    nodeProps: NativePopselectNodeProps?,
    onSelect: () -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    val tokens = NativeThemeDefaults.semantic.select
    val disabled = option.disabled
    // A disabled option takes the disabled color even when it is selected.
    val textColor = animateColorAsState(
        targetValue = if (disabled) tokens.optionDisabledText else if (selected) tokens.optionSelectedText else palette.text,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationFast,
            easing = NativePopselectEasing,
        ),
        label = "nativePopselectOptionText",
    )
    // Caller-supplied modifiers from nodeProps come first, and the press handler is chained after
    // them.
    val rowModifier = (nodeProps?.modifier ?: Modifier).onPointerEvent(PointerEventType.Press) {
        // Swallow presses on disabled options.
        if (disabled) {
            it.changes.forEach { change -> change.consume() }
        }
        // This runs for every press, after the consume step above. handleSecondaryClick returns at
        // once for disabled rows, so a disabled row has its presses consumed and nothing
        // forwarded.
        handleSecondaryClick(disabled, nodeProps, it)
    }
    // The props' own click handler runs before the selection callback. Remembering keeps the
    // lambda stable until nodeProps or onSelect change.
    val onClick = remember(nodeProps, onSelect) {
        {
            nodeProps?.onClick?.invoke()
            onSelect()
        }
    }

    // The row itself is always told selected = false, so selection shows only through the animated
    // text color and the checkmark.
    NativeInternalSelectOptionRow(
        disabled = disabled,
        pending = false,
        itemHeight = itemHeight,
        modifier = rowModifier,
        onPending = {},
        onClick = onClick,
    ) {
        // The content receives the color State itself rather than its value, so the animated color
        // is read inside the label's own composition.
        NativePopselectOptionRowContent(
            renderOption = renderLabel,
            option = option,
            labelTextSize = itemFontSize,
            showSelectedMark = showCheckmark,
            selected = selected,
            labelColor = textColor,
            disabled = disabled,
            tokens = tokens,
        )
    }
}

/**
 * Hiding the checkmark only fades its alpha to 0. The 16dp canvas stays in place, which keeps the
 * checkmark slot the same width on every row.
 */
@Composable
internal fun NativePopselectCheckmarkGlyph(
    visible: Boolean,
    color: Color,
) {
    // alpha is read only inside the draw lambda, so each animation frame invalidates drawing
    // rather than recomposing the glyph.
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationFast,
            easing = NativePopselectEasing,
        ),
        label = "nativePopselectCheckAlpha",
    )

    val checkmarkDraw: DrawScope.() -> Unit = {
        val path = Path().apply {
            // Points are fractions of the canvas, so at 16dp the stroke runs (3.2, 8.32) → (6.72,
            // 11.52) → (12.8, 4.8) dp.
            moveTo(size.width * 0.2f, size.height * 0.52f)
            lineTo(size.width * 0.42f, size.height * 0.72f)
            // The short arm drops from the left point to the bottom vertex, and this second,
            // longer arm rises to the upper right.
            lineTo(size.width * 0.8f, size.height * 0.3f)
        }
        drawPath(
            path = path,
            color = color,
            alpha = alpha,
            style = Stroke(width = 1.5.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
    Canvas(
        modifier = Modifier.size(16.dp),
        onDraw = checkmarkDraw,
    )
}
