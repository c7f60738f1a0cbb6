/*
 * Renders the text of one table cell. An outer composable places it in a Box and decides whether
 * the user can select it, then an inner composable picks either NativePerformantEllipsis or a
 * plain Text. The same NativeDataTableAlign value sets the Box content alignment through
 * toAlignment and the line alignment through toTextAlign.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

// Table cell text, placed in a Box aligned by [align] and optionally wrapped in a SelectionContainer.
@Composable
private fun NativeDataTableText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    align: NativeDataTableAlign,
    ellipsis: Boolean,
    ellipsisTooltip: Boolean,
    selectable: Boolean,
    fontWeight: FontWeight? = null,
) {
    Box(
        modifier = modifier,
        contentAlignment = toAlignment(align)
    ) {
        // Both branches pass the same arguments, so a new parameter must be added to both calls or
        // one mode will silently drop it.
        if (selectable) {
            SelectionContainer {
                NativeDataTableTextContent(
                    text = text,
                    color = color,
                    fontSize = fontSize,
                    lineHeight = lineHeight,
                    align = align,
                    ellipsis = ellipsis,
                    ellipsisTooltip = ellipsisTooltip,
                    fontWeight = fontWeight,
                )
            }
        } else {
            NativeDataTableTextContent(
                text = text,
                color = color,
                fontSize = fontSize,
                lineHeight = lineHeight,
                align = align,
                ellipsis = ellipsis,
                ellipsisTooltip = ellipsisTooltip,
                fontWeight = fontWeight,
            )
        }
    }
}

/**
 * Chooses the renderer from ellipsis; fontWeight has no default here, so the caller's null is
 * passed through.
 */
@Composable
private fun NativeDataTableTextContent(
    text: String,
    color: Color,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    align: NativeDataTableAlign,
    ellipsis: Boolean,
    ellipsisTooltip: Boolean,
    fontWeight: FontWeight?,
) {
    // Alignment goes in a TextStyle here, and ellipsisTooltip becomes showTooltip; the other
    // branch ignores ellipsisTooltip.
    if (ellipsis) {
        NativePerformantEllipsis(
            text = text,
            color = color,
            fontWeight = fontWeight,
            fontSize = fontSize,
            lineHeight = lineHeight,
            style = TextStyle(textAlign = toTextAlign(align)),
            showTooltip = ellipsisTooltip,
        )
    } else {
        // Even with ellipsis false the text is capped: it wraps to at most two lines and then ends
        // with an ellipsis.
        Text(
            text = text,
            color = color,
            fontWeight = fontWeight,
            fontSize = fontSize,
            lineHeight = lineHeight,
            textAlign = toTextAlign(align),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
