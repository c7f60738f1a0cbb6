/*
 * Renders text clamped with an ellipsis to a set number of lines, optionally expandable by click,
 * and wraps it in NativeTooltip while the collapsed layout reports visual overflow. Two remembered
 * flags, overflowed and expanded, drive everything. The text layout callback writes overflowed,
 * and clicks toggle expanded. The next composition reads both to pick the line limit, the overflow
 * style and whether the tooltip wrapper is used. NativePerformantEllipsis forwards every argument
 * to NativeEllipsis.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Text that is cut off with an ellipsis after [lineClamp] lines (one by default),
 * can be expanded by a click when [expandTrigger] is Click and [lineClamp] is set,
 * and shows a tooltip while the rendered text overflows.
 */
@Composable
fun NativeEllipsis(
    text: String,
    modifier: Modifier = Modifier,
    lineClamp: Int? = null,
    expandTrigger: NativeEllipsisExpandTrigger? = null,
    tooltip: Boolean = true,
    tooltipPlacement: NativeTooltipPlacement? = NativeTooltipPlacement.Top,
    tooltipContent: (@Composable () -> Unit)? = null,
    color: Color = LocalContentColor.current,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    style: TextStyle = TextStyle.Default,
) {
    // Keyed on text and lineClamp, so new text or a new clamp resets both flags. Overflow starts
    // false, so the first composition shows no tooltip until onTextLayout reports the measured
    // result.
    var overflowed by remember(text, lineClamp) { mutableStateOf(false) }
    var expanded by remember(text, lineClamp) { mutableStateOf(false) }
    // Example: with lineClamp null the text collapses to 1 line, and with lineClamp 3 it collapses
    // to 3. Once expanded, the limit becomes Int.MAX_VALUE, which in effect means no line limit.
    val maxLines = if (expanded) Int.MAX_VALUE else lineClamp ?: 1
    // Expanding needs both the Click trigger and an explicit lineClamp, so the default single-line
    // clamp never gets a click handler.
    val canExpand = expandTrigger == NativeEllipsisExpandTrigger.Click && lineClamp != null
    val textModifier = if (canExpand) {
        // With the indication set to null below, a click toggles the state with no visual press
        // feedback; only the hand cursor signals that the text is clickable.
        val interactionSource = remember { MutableInteractionSource() }
        modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { expanded = !expanded },
            )
    } else {
        modifier
    }
    // Held as a lambda so the same Text can be passed as tooltip content or emitted directly
    // below.
    val textContent: @Composable () -> Unit = {
        Text(
            text = text,
            modifier = textModifier,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight,
            overflow = if (expanded) TextOverflow.Clip else TextOverflow.Ellipsis,
            maxLines = maxLines,
            onTextLayout = { overflowed = it.hasVisualOverflow },
            style = style,
        )
    }

    // The tooltip is skipped while the text is expanded, even if overflowed was last set to true.
    if (tooltip && overflowed && !expanded) {
        // Without custom tooltip content, the full text string is handed to the tooltip.
        if (tooltipContent == null) {
            NativeTooltip(
                text = text,
                placement = tooltipPlacement,
                content = textContent,
            )
        } else {
            NativeTooltip(
                placement = tooltipPlacement,
                tooltip = tooltipContent,
                content = textContent,
            )
        }
    } else {
        // Without the tooltip wrapper, the text is emitted directly, so no tooltip is shown.
        textContent()
    }
}

/**
 * Same as [NativeEllipsis]; all arguments are passed through unchanged.
 */
@Composable
fun NativePerformantEllipsis(
    text: String,
    modifier: Modifier = Modifier,
    lineClamp: Int? = null,
    expandTrigger: NativeEllipsisExpandTrigger? = null,
    tooltip: Boolean = true,
    tooltipPlacement: NativeTooltipPlacement? = NativeTooltipPlacement.Top,
    tooltipContent: (@Composable () -> Unit)? = null,
    color: Color = LocalContentColor.current,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    style: TextStyle = TextStyle.Default,
) = NativeEllipsis(
    text = text,
    modifier = modifier,
    lineClamp = lineClamp,
    expandTrigger = expandTrigger,
    tooltip = tooltip,
    tooltipPlacement = tooltipPlacement,
    tooltipContent = tooltipContent,
    color = color,
    fontSize = fontSize,
    fontWeight = fontWeight,
    lineHeight = lineHeight,
    style = style,
)
