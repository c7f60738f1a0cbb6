/*
 * Renders text that truncates with an ellipsis, shows a tooltip with the full text once layout
 * reports visual overflow, and can toggle full expansion on click when a line clamp is set.
 * NativePerformantEllipsis draws a plain ellipsized Text and hands off to NativeEllipsis only when
 * nativePerformantEllipsisUsesFullRenderer allows it. That happens at once where mouse hover is
 * unsupported, or after the first pointer Enter where it is supported, and only if a tooltip or
 * expand trigger is requested. nativeEllipsisMaxLines turns the clamp and expansion state into the
 * maxLines value for both paths.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent

/**
 * Text with native-style truncation and optional tooltip or click expansion.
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
    style: TextStyle = LocalTextStyle.current,
) {
    // Both states are keyed on text and lineClamp, so changing either resets them to false.
    // Because overflowed starts false, the first frame never shows a tooltip; one appears only
    // after onTextLayout reports overflow.
    var overflowed by remember(text, lineClamp) { mutableStateOf(false) }
    var expanded by remember(text, lineClamp) { mutableStateOf(false) }
    val maxLines = nativeEllipsisMaxLines(lineClamp, expanded)
    // Click expansion needs an explicit lineClamp; with a null clamp, a Click trigger adds no
    // click handler here.
    val expandable = expandTrigger == NativeEllipsisExpandTrigger.Click && lineClamp != null
    val textModifier = when {
        // A null indication draws no press feedback, and each click flips expanded.
        expandable -> modifier
            .pointerHoverIcon(nativeClickablePointerIcon(true))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { expanded = !expanded }
        else -> modifier
    }
    // Held as a lambda so the same Text can be drawn directly or passed as NativeTooltip content.
    // Its onTextLayout callback keeps overflowed current on every layout.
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
    // Example: with lineClamp = 2 and text wrapping to four lines, overflow is true and the
    // tooltip wraps the text; after a click, expanded is true and the plain text is drawn.
    if (tooltip && overflowed && !expanded) {
        // Without custom content, the tooltip shows the raw text string. A null placement falls
        // back to Top in both branches.
        if (tooltipContent == null) {
            NativeTooltip(
                tooltip = text,
                placement = tooltipPlacement ?: NativeTooltipPlacement.Top,
                content = textContent,
            )
        } else {
            NativeTooltip(
                placement = tooltipPlacement ?: NativeTooltipPlacement.Top,
                tooltip = tooltipContent,
                content = textContent,
            )
        }
    } else {
        textContent()
    }
}

/**
 * Renders a plain ellipsized [Text] until pointer hover activates the full [NativeEllipsis] renderer.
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
    style: TextStyle = LocalTextStyle.current,
) {
    val capabilities = LocalNativePlatformInfo.current.capabilities
    // This state is not keyed on any input, so once hover activates it, the full renderer stays in
    // use for as long as this composable stays in composition.
    var activated by remember { mutableStateOf(false) }
    val needsHeavyweightBehavior =
        nativePerformantEllipsisUsesFullRenderer(
            supportsMouseHover = capabilities.supportsMouseHover,
            activated = activated,
            tooltip = tooltip,
            expandTrigger = expandTrigger,
        )

    if (needsHeavyweightBehavior) {
        NativeEllipsis(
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
    } else {
        // This branch runs when no interaction is requested, or when hover is supported but no
        // Enter event has arrived yet.
        val needsLightweightInteraction = tooltip || expandTrigger != null
        val interactionModifier = modifier
            .then(
                if (capabilities.supportsMouseHover && needsLightweightInteraction) {
                    // The first Enter sets activated, which recomposes into NativeEllipsis.
                    Modifier.nativeOnPointerEvent(PointerEventType.Enter) { _, _ ->
                        activated = true
                    }
                } else {
                    Modifier
                },
            )
            .then(
                if (expandTrigger == NativeEllipsisExpandTrigger.Click) {
                    // The clickable cursor appears whenever the trigger is Click, even before
                    // activation.
                    Modifier.pointerHoverIcon(nativeClickablePointerIcon(true))
                } else {
                    Modifier
                },
            )
        // Always drawn collapsed and with no layout callback, so overflow is not measured on this
        // path.
        Text(
            text = text,
            modifier = interactionModifier,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = nativeEllipsisMaxLines(lineClamp, expanded = false),
            style = style,
        )
    }
}

/**
 * Expansion overrides the clamp, a clamp below 1 becomes 1, and a null clamp means one line.
 * Examples: (3, false) gives 3, (0, false) gives 1, and (3, true) gives Int.MAX_VALUE.
 */
internal fun nativeEllipsisMaxLines(
    lineClamp: Int?,
    expanded: Boolean,
): Int = when {
    expanded -> Int.MAX_VALUE
    lineClamp != null -> lineClamp.coerceAtLeast(1)
    else -> 1
}

internal fun nativePerformantEllipsisUsesFullRenderer(
    supportsMouseHover: Boolean,
    activated: Boolean,
    tooltip: Boolean,
    expandTrigger: NativeEllipsisExpandTrigger?,
): Boolean {
    val needsHeavyweightBehavior = tooltip || expandTrigger != null
    // Examples: with tooltip true, hover supported and not yet activated, the result is false; the
    // same case without hover gives true. With tooltip false and no trigger, the result is always
    // false.
    return needsHeavyweightBehavior && (!supportsMouseHover || activated)
}
