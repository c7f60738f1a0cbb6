/*
 * Draws a small chevron icon as two rounded strokes in a fixed 16dp canvas, in the colour the
 * caller passes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

@Composable
private fun DropdownChevron(color: Color, expanded: Boolean) {
    Canvas(modifier = Modifier.size(16.dp)) {
        // Sizes here are pixels, so at density 1 the strokes run from (5.6, 2) to the tip (11.52,
        // 8), then to (5.6, 14).
        val w = size.width
        val h = size.height
        // Right-pointing chevron: two strokes meeting at the vertical middle
        drawLine(color, Offset(w * 0.35f, 2f), Offset(w * 0.72f, h / 2f), 1.5f, StrokeCap.Round)
        drawLine(color, Offset(w * 0.72f, h / 2f), Offset(w * 0.35f, h - 2f), 1.5f, StrokeCap.Round)
    }
}
