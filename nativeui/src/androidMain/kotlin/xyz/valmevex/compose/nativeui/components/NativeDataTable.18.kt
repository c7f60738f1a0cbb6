/*
 * Renders pieces of a native data table: summary-row cell content, a composable slot that wraps
 * text rendering, and a chevron icon drawn on a canvas. The summary helper either runs the cell's
 * own content or falls back to NativeDataTableText using header styling from the tokens. The
 * chevron helper builds a three-point path in fractions of the draw area, so it scales with
 * whatever size it is given.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Summary cell content: custom content if the cell provides it, otherwise the cell text
// styled like a header cell.
@Composable
private fun BoxScope.NativeDataTableSummaryCellContent(
    cell: NativeDataTableSummaryCell?,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    column: NativeDataTableColumn
) {
    // One check covers both a null cell and a cell without content; a null cell then falls back to
    // empty text and the column's alignment.
    if (cell?.content != null) {
        cell.content.invoke()
    } else {
        // Text is selectable only when the column's fixed value is null, so fixed columns never
        // get selectable text.
        NativeDataTableText(
            modifier = Modifier.fillMaxWidth(),
            text = cell?.text ?: "",
            color = tokens.thTextColor,
            fontSize = tokens.fontSize(size),
            lineHeight = tokens.lineHeight,
            align = cell?.align ?: column.align,
            ellipsis = column.ellipsis,
            ellipsisTooltip = column.ellipsisTooltip,
            selectable = column.fixed == null,
            fontWeight = FontWeight(tokens.thFontWeight)
        )
    }
}

// Content slot used by NativeDataTableText to render the text itself.
private fun nativeDataTableTextContentSlot(
    text: String,
    color: Color,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    align: NativeDataTableAlign,
    ellipsis: Boolean,
    ellipsisTooltip: Boolean,
    fontWeight: FontWeight
): @Composable () -> Unit = {
    NativeDataTableTextContent(
        text,
        color,
        fontSize,
        lineHeight,
        align,
        ellipsis,
        ellipsisTooltip,
        fontWeight
    )
}

// Draws the chevron: pointing down when expanded, pointing right when collapsed.
private fun DrawScope.drawNativeDataTableChevron(color: Color, expanded: Boolean) {
    val path = Path().apply {
        if (expanded) {
            // Points are fractions of the draw size; on a 20×20 area this gives (4, 7.6), then
            // (10, 13.6), then (16, 7.6).
            moveTo(size.width * 0.2f, size.height * 0.38f)
            lineTo(size.width * 0.5f, size.height * 0.68f)
            lineTo(size.width * 0.8f, size.height * 0.38f)
        } else {
            // On a 20×20 area the collapsed chevron runs (7.2, 4), then (13.2, 10), then (7.2,
            // 16).
            moveTo(size.width * 0.36f, size.height * 0.2f)
            lineTo(size.width * 0.66f, size.height * 0.5f)
            lineTo(size.width * 0.36f, size.height * 0.8f)
        }
    }
    // The stroke width is in pixels and does not scale with the draw size or density; round caps
    // soften the line ends.
    drawPath(path, color, style = Stroke(width = 1.6f, cap = StrokeCap.Round))
}
