/*
 * Reads the arrow's animated alpha from a State and draws a two-stroke chevron that flips
 * vertically with the expanded flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope

// Helpers that read the arrow's animated alpha and draw the arrow icon onto a canvas.

private fun readNativeTreeSelectArrowAlpha(alpha: State<Float>): Float =
    alpha.value

private fun DrawScope.drawNativeTreeSelectArrow(
    expanded: Boolean,
    color: Color,
) {
    // When expanded, the ends sit at 35% of the height and the centre at 65%, so the chevron
    // points down; a height of 20 gives ends at 7 and the apex at 13. Collapsed mirrors this.
    val midY = if (expanded) size.height * 0.35f else size.height * 0.65f
    val lowY = if (expanded) size.height * 0.65f else size.height * 0.35f
    val midX = size.width / 2f
    // Both strokes meet at the horizontal centre and stop 2 pixels inside each side.
    drawLine(
        color = color,
        start = Offset(2f, midY),
        end = Offset(midX, lowY),
        strokeWidth = 1.6f,
        cap = StrokeCap.Round,
    )
    drawLine(
        color = color,
        start = Offset(midX, lowY),
        end = Offset(size.width - 2f, midY),
        strokeWidth = 1.6f,
        cap = StrokeCap.Round,
    )
}
