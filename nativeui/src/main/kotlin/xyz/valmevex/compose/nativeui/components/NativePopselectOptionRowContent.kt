/*
 * Lays out the inside of one popselect option row: either a caller-supplied renderer filling the
 * flexible width, or an optional fixed-size icon plus a one-line label, then an optional checkmark
 * column at the end. A separate pointer helper passes secondary presses to the node's callback.
 * The dp constants size the icon box, its gap and the checkmark column, so rows built here line up
 * with each other.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeSelectTokens

/**
 * With the gap below, a label in a row with an icon starts 9 + 8 = 17dp after the row start.
 */
internal val NativePopselectOptionIconWidth = 9.dp

internal val NativePopselectOptionIconGap = 8.dp

/**
 * This width is reserved whenever the selected mark is shown, even in unselected rows, so every
 * label ends at the same x.
 */
internal val NativePopselectCheckmarkWidth = 16.dp

// Forwards a secondary press on an enabled option row to the node's secondary-click callback.
internal fun AwaitPointerEventScope.handleSecondaryClick(
    disabled: Boolean,
    nodeProps: NativePopselectNodeProps?,
    event: PointerEvent,
) {
    // Each guard returns without calling anything: a disabled row, a non-secondary button, or a
    // missing props object or callback.
    if (disabled) return
    if (!event.buttons.isSecondaryPressed) return
    val props = nodeProps ?: return
    val callback = props.onSecondaryClick ?: return
    // Uses the first change's position and falls back to Offset.Zero when the event has no
    // changes.
    callback(event.changes.firstOrNull()?.position ?: Offset.Zero)
}

@Composable
internal fun RowScope.NativePopselectOptionRowContent(
    renderOption: (@Composable (NativeSelectOption, Boolean) -> Unit)?,
    option: NativeSelectOption,
    labelTextSize: TextUnit,
    showSelectedMark: Boolean,
    selected: Boolean,
    labelColor: State<Color>,
    disabled: Boolean,
    tokens: NativeSelectTokens,
) {
    if (renderOption != null) {
        // A custom label replaces both the icon and the text; the checkmark slot still follows.
        Box(
            Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            renderOption(option, selected)
        }
    } else {
        option.icon?.let { icon ->
            Box(
                Modifier
                    .padding(end = NativePopselectOptionIconGap)
                    .size(NativePopselectOptionIconWidth),
                contentAlignment = Alignment.Center,
            ) {
                icon()
            }
        }
        // weight(1f) gives the label whatever width the icon and checkmark leave, and the label is
        // cut to one line with an ellipsis.
        Text(
            text = option.label,
            modifier = Modifier.weight(1f),
            color = labelColor.value,
            fontSize = labelTextSize,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    if (showSelectedMark) {
        Box(
            Modifier
                .align(Alignment.CenterVertically)
                .width(NativePopselectCheckmarkWidth),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // The disabled colour takes precedence over the selected colour, so a selected row
            // that is disabled uses optionDisabledText.
            NativePopselectCheckmarkGlyph(
                visible = selected,
                if (disabled) tokens.optionDisabledText else tokens.optionSelectedText,
            )
        }
    }
}
