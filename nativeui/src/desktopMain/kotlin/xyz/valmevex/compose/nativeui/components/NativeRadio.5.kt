/*
 * Draws the layered border of a radio-style button behind its content: a base outline, an optional
 * translucent focus ring, then a state outline on top. A standalone button gets a full rounded
 * outline. A button inside a track gets its top and bottom edges, a side edge only when first or
 * last, and an optional separator on its leading side.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.dp
import kotlin.math.min

private fun Modifier.nativeRadioButtonBorderModifier(
    inTrack: Boolean,
    borderColor: Color,
    isFirst: Boolean,
    isLast: Boolean,
    separatorColor: Color?,
    focusRingAlpha: Float,
    stateBorderColor: Color,
    radiusTopStart: Float,
    radiusTopEnd: Float,
    radiusBottomEnd: Float,
    radiusBottomStart: Float,
    focusRingColor: Color,
): Modifier = drawBehind {
    val stroke = 1.dp.toPx()
    val halfStroke = stroke / 2.0F
    val minDimension = min(size.width, size.height)

    // Rounded outline of the whole button; a positive width draws a ring outside the bounds.
    fun drawFullBorder(color: Color, width: Float = 0f, horizontalSpread: Float = 0f) {
        val strokeWidth = if (width > 0f) width else stroke
        // A positive width gives a negative offset, which grows the rect by half that width on
        // each side so the ring lies outside the bounds; otherwise the default stroke is inset by
        // half its width to stay inside. For example, a 6px width gives offset -3, so the rect
        // spans from -3 to width+3.
        val offset = if (width > 0f) -width / 2f else halfStroke
        val maxRadius = minDimension / 2f
        fun corner(radius: Float): CornerRadius {
            // The radius is capped at half the shorter side, then reduced by the offset to follow
            // the shifted rect. For example, radius 20 on a 24px-high button with a 1px stroke
            // gives min(20, 12) - 0.5 = 11.5.
            val r = (min(radius, maxRadius) - offset).coerceAtLeast(0f)
            return CornerRadius(r, r)
        }
        val rect = Rect(
            -horizontalSpread + offset,
            offset,
            size.width + horizontalSpread - offset,
            size.height - offset,
        )
        val path = Path().apply {
            addRoundRect(
                RoundRect(
                    rect = rect,
                    topLeft = corner(radiusTopStart),
                    topRight = corner(radiusTopEnd),
                    bottomRight = corner(radiusBottomEnd),
                    bottomLeft = corner(radiusBottomStart),
                )
            )
        }
        drawPath(path = path, color = color, style = Stroke(width = strokeWidth))
    }

    if (!inTrack) {
        drawFullBorder(borderColor)
    } else {
        // Inside a track only the outer edges are drawn; neighbours share the inner ones.
        drawLine(borderColor, Offset(0.0F, halfStroke), Offset(size.width, halfStroke), stroke)
        drawLine(
            borderColor,
            Offset(0.0F, size.height - halfStroke),
            Offset(size.width, size.height - halfStroke),
            stroke,
        )
        if (isFirst) {
            drawLine(borderColor, Offset(halfStroke, 0.0F), Offset(halfStroke, size.height), stroke)
        }
        if (isLast) {
            drawLine(
                borderColor,
                Offset(size.width - halfStroke, 0.0F),
                Offset(size.width - halfStroke, size.height),
                stroke,
            )
        }
        if (separatorColor != null) {
            drawLine(
                separatorColor,
                Offset(halfStroke, halfStroke),
                Offset(halfStroke, size.height - halfStroke),
                stroke,
            )
        }
    }

    // In a track, the ring and state outline extend one stroke past each side to cover the edges
    // shared with neighbours.
    val stateSpread = if (inTrack) stroke else 0.0F
    if (focusRingAlpha > 0.0F) {
        // The left and right clip edges sit at the spread, so the ring parts that stick out
        // sideways are cut off. Only the parts up to 3dp above and below stay visible.
        clipRect(
            left = -stateSpread,
            top = -3.dp.toPx(),
            right = size.width + stateSpread,
            bottom = size.height + 3.dp.toPx(),
        ) {
            drawFullBorder(
                focusRingColor.copy(alpha = focusRingColor.alpha * focusRingAlpha),
                3.dp.toPx(),
                stateSpread,
            )
        }
    }
    // Drawn last so it covers both the base outline and the ring.
    drawFullBorder(stateBorderColor, horizontalSpread = stateSpread)
}
