/*
 * Draws the leading part of a tree row and the chevron used by expand toggles. The indent is a
 * single spacer of indent × depth followed by either the expand button, bound to onToggle, or a
 * fixed 24.dp empty box. The chevron is a 10.dp canvas with two round-capped line segments whose
 * points are fractions of the canvas size.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Leading part of a tree row: a spacer per depth level, then either the expand toggle
// or an empty slot of the same width so that leaf rows stay aligned.
@Composable
internal fun NativeDataTableTreeIndent(
    depth: Int,
    indent: androidx.compose.ui.unit.Dp,
    expanded: Boolean,
    expandable: Boolean,
    tokens: NativeDataTableTokens,
    onToggle: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Depth 0 adds no spacer. Example: depth 2 with a 16.dp indent gives a 32.dp spacer.
        if (depth > 0) Box(Modifier.width(indent * depth))
        if (expandable) {
            // The button is always enabled here, and its colors come from the header icon tokens.
            NativeDataTableExpandButton(
                expanded = expanded,
                enabled = true,
                color = tokens.thIconColor,
                activeColor = tokens.thIconColorActive,
                onClick = onToggle,
            )
        } else {
            Box(Modifier.width(24.dp))
        }
    }
}

/**
 * Draws a V pointing down when expanded and a chevron pointing right when collapsed.
 */
@Composable
internal fun NativeDataTableChevronIcon(expanded: Boolean, color: Color) {
    Canvas(
        Modifier.size(10.dp),
    ) {
        val w = size.width
        val h = size.height
        // The points are fractions of the canvas size, so the shape scales with it. On a 10 px
        // side the expanded points are (2.5, 3.5), (5, 6.5) and (7.5, 3.5).
        val points =
            if (expanded) {
                listOf(Offset(w * 0.25f, h * 0.35f), Offset(w * 0.5f, h * 0.65f), Offset(w * 0.75f, h * 0.35f))
            } else {
                listOf(Offset(w * 0.35f, h * 0.25f), Offset(w * 0.65f, h * 0.5f), Offset(w * 0.35f, h * 0.75f))
            }
        // Three points give two segments, each joining consecutive points.
        for (i in 0 until points.size - 1) {
            // The stroke width 1.8f is in pixels, not dp, so the line's visible thickness changes
            // with screen density.
            drawLine(color, points[i], points[i + 1], strokeWidth = 1.8f, cap = StrokeCap.Round)
        }
    }
}
