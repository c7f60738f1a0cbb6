/*
 * Cell text is drawn in two layers. The outer composable positions the text inside the cell and
 * decides whether it can be selected. The inner one decides how overflow is handled. The same
 * align value sets both the box alignment and the paragraph text alignment, so single short lines
 * and wrapped lines line up on the same side.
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

/** Draws a table text cell aligned inside a box, optionally wrapped in a selection container. */
@Composable
internal fun NativeDataTableText(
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
    // The box alignment only shows when the text is narrower or shorter than the cell that the
    // caller's modifier sizes.
    Box(
        modifier = modifier,
        contentAlignment = align.toAlignment(),
    ) {
        // The content is built as a lambda so the same text composable runs either inside or
        // outside the selection container.
        val content: @Composable () -> Unit = {
            NativeDataTableTextContent(
                text, color, fontSize, lineHeight,
                align, ellipsis, ellipsisTooltip, fontWeight,
            )
        }
        // Only selectable cells get a SelectionContainer, which lets the user select and copy the
        // text.
        if (selectable) {
            SelectionContainer(content = content)
        } else {
            content()
        }
    }
}

/** Either ellipsises the text with an optional tooltip or shows up to two lines with an ellipsis overflow. */
@Composable
internal fun NativeDataTableTextContent(
    text: String,
    color: Color,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    align: NativeDataTableAlign,
    ellipsis: Boolean,
    ellipsisTooltip: Boolean,
    fontWeight: FontWeight?,
) {
    // With ellipsis on, NativeEllipsis renders the text. It receives the tooltip flag, and the
    // alignment is passed through a TextStyle.
    if (ellipsis) {
        NativeEllipsis(
            text = text,
            tooltip = ellipsisTooltip,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight,
            style = TextStyle(textAlign = align.toTextAlign()),
        )
    } else {
        // Without ellipsis, the text wraps to at most two lines, then is cut with an ellipsis.
        // ellipsisTooltip has no effect on this path.
        Text(
            text = text,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = align.toTextAlign(),
            lineHeight = lineHeight,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
