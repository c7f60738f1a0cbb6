/*
 * Draws a rounded-rectangle outline with separate corner radii inside a DrawScope. drawFullBorder
 * returns early for a fully transparent color; otherwise it builds a path with roundRectPath and
 * strokes it. roundRectPath shrinks the rectangle by an inset and can widen it sideways. It asks
 * cornerRadius for each corner so the arcs follow that same inset and widening. A separate helper
 * scores radio track items by their checked and disabled state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

// Corner radius in px, clamped to half the smaller side and adjusted for inset and spread.
private fun DrawScope.cornerRadius(radius: Dp, minDimension: Float, inset: Float, spread: Float): Float {
    // Example: a 12px radius on a box whose smaller side is 10px is capped at 5, then an inset of
    // 1 and no spread give 4.
    val cornerRadius = radius.toPx()
        .coerceAtMost(minDimension / 2f) - inset + spread
    // Clamping to zero keeps a thick stroke or a large inset from producing a negative corner
    // radius.
    return cornerRadius.coerceAtLeast(0f)
}

private fun DrawScope.roundRectPath(
    topLeftRadius: Dp,
    topRightRadius: Dp,
    bottomRightRadius: Dp,
    bottomLeftRadius: Dp,
    minDimension: Float,
    inset: Float,
    horizontalSpread: Float = 0f,
): Path =
    Path().apply {
        // Spread moves only the left and right edges outward, while the top and bottom stay at the
        // inset.
        val left = inset - horizontalSpread
        val right = size.width - inset + horizontalSpread
        val bottom = size.height - inset
        addRoundRect(
            RoundRect(
                left = left,
                top = inset,
                right = right,
                bottom = bottom,
                topLeft = CornerRadius(cornerRadius(topLeftRadius, minDimension, inset, horizontalSpread)),
                topRight = CornerRadius(cornerRadius(topRightRadius, minDimension, inset, horizontalSpread)),
                bottomRight = CornerRadius(cornerRadius(bottomRightRadius, minDimension, inset, horizontalSpread)),
                bottomLeft = CornerRadius(cornerRadius(bottomLeftRadius, minDimension, inset, horizontalSpread)),
            )
        )
    }

private fun DrawScope.drawFullBorder(
    stroke: Float,
    topLeftRadius: Dp,
    topRightRadius: Dp,
    bottomRightRadius: Dp,
    bottomLeftRadius: Dp,
    minDimension: Float,
    color: Color,
    strokeWidth: Float = stroke,
    horizontalSpread: Float = 0f,
) {
    if (color.alpha <= 0f) return
    // The inset is half the stroke width because the stroke is centred on the path, which keeps
    // the stroke's outer edge on the draw bounds.
    drawPath(
        path = roundRectPath(
            topLeftRadius = topLeftRadius,
            topRightRadius = topRightRadius,
            bottomRightRadius = bottomRightRadius,
            bottomLeftRadius = bottomLeftRadius,
            minDimension = minDimension,
            inset = strokeWidth / 2f,
            horizontalSpread = horizontalSpread,
        ),
        color = color,
        style = Stroke(width = strokeWidth),
    )
}

// Checked items rank above enabled ones; disabled unchecked items rank lowest.
private fun NativeRadioButtonTrackItem.separatorPriority(): Int =
    (if (checked) 2 else 0) + (if (disabled) 0 else 1)
