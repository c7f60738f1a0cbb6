/*
 * Paints the border of a radio button that stands alone or sits as one segment of a joined track,
 * then adds an optional focus ring and a state-colored outline. The main function turns the corner
 * radii around for the layout direction, then draws in a fixed order: the static border, the
 * clipped focus ring, and the state border last, so each later stroke paints over the ones before
 * it. Segments inside a track draw only the edges they own. A small helper ranks items by whether
 * they are checked and enabled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

private fun drawNativeRadioBorder(
    topStartRadius: Dp,
    topEndRadius: Dp,
    bottomEndRadius: Dp,
    bottomStartRadius: Dp,
    inTrack: Boolean,
    staticBorderColor: Color,
    isFirst: Boolean,
    isLast: Boolean,
    separatorColor: Color?,
    focusRingAlpha: Float,
    stateBorderColor: Color,
    focusRingColor: Color,
    drawScope: DrawScope,
) {
    // The stroke is one density-independent pixel wide. Half of it is used as an inset, so the
    // line lies fully inside the bounds and is not half clipped at the edge.
    val strokeWidth = with(drawScope) { 1.dp.toPx() }
    val innerStrokeCenter = strokeWidth / 2f
    val width = drawScope.size.width
    val height = drawScope.size.height
    val shortestSide = minOf(width, height)
    // Under right-to-left layout the start and end radii swap before they reach the path builder,
    // so each physical corner gets the radius meant for it.
    val topStart = if (drawScope.layoutDirection == LayoutDirection.Ltr) topStartRadius else topEndRadius
    val topEnd = if (drawScope.layoutDirection == LayoutDirection.Ltr) topEndRadius else topStartRadius
    val bottomEnd = if (drawScope.layoutDirection == LayoutDirection.Ltr) bottomEndRadius else bottomStartRadius
    val bottomStart = if (drawScope.layoutDirection == LayoutDirection.Ltr) bottomStartRadius else bottomEndRadius

    if (!inTrack) {
        drawFullBorder(
            strokeWidth = strokeWidth,
            drawScope = drawScope,
            topStartRadius = topStart,
            topEndRadius = topEnd,
            bottomEndRadius = bottomEnd,
            bottomStartRadius = bottomStart,
            shortestSide = shortestSide,
            color = staticBorderColor,
        )
    } else {
        // Inside a track the top and bottom lines are drawn on every item. Vertical edges come
        // only from the first and last items, plus the optional separator.
        drawScope.drawLine(
            color = staticBorderColor,
            start = Offset(0f, innerStrokeCenter),
            end = Offset(width, innerStrokeCenter),
            strokeWidth = strokeWidth,
        )
        drawScope.drawLine(
            color = staticBorderColor,
            start = Offset(0f, height - innerStrokeCenter),
            end = Offset(width, height - innerStrokeCenter),
            strokeWidth = strokeWidth,
        )
        if (isFirst) {
            val startEdgeX = nativeRadioButtonEdgeX(width, drawScope.layoutDirection, start = true, inset = innerStrokeCenter)
            drawScope.drawLine(
                color = staticBorderColor,
                start = Offset(startEdgeX, 0f),
                end = Offset(startEdgeX, height),
                strokeWidth = strokeWidth,
            )
        }
        if (isLast) {
            val endEdgeX = nativeRadioButtonEdgeX(width, drawScope.layoutDirection, start = false, inset = innerStrokeCenter)
            drawScope.drawLine(
                color = staticBorderColor,
                start = Offset(endEdgeX, 0f),
                end = Offset(endEdgeX, height),
                strokeWidth = strokeWidth,
            )
        }
        // The separator uses the same start-edge position but stops half a stroke short of the top
        // and bottom, so it does not paint over the horizontal lines.
        if (separatorColor != null) {
            val separatorX = nativeRadioButtonEdgeX(width, drawScope.layoutDirection, start = true, inset = innerStrokeCenter)
            drawScope.drawLine(
                color = separatorColor,
                start = Offset(separatorX, innerStrokeCenter),
                end = Offset(separatorX, height - innerStrokeCenter),
                strokeWidth = strokeWidth,
            )
        }
    }

    // Inside a track the focus ring and the state outline spread one stroke width past each side.
    // For example, this is 2px at density 2.
    val stateOutset = if (inTrack) strokeWidth else 0f
    if (focusRingAlpha > 0f) {
        val focusOutset = with(drawScope) { 3.dp.toPx() }
        // Clip horizontally to the state outset and vertically to the focus ring outset.
        val clipLeft = -stateOutset
        // Example at density 2: the stroke is 2px and the focus outset is 6px, so the ring inset
        // is 1 - 6 = -5px. Its 2px stroke then covers 4 to 6px outside the bounds, and a clip top
        // of -6px keeps exactly that outer edge.
        val clipTop = -focusOutset
        val clipRight = width + stateOutset
        val clipBottom = height + focusOutset
        val drawContext = drawScope.drawContext
        val previousSize = drawContext.size
        val canvas = drawContext.canvas
        // This save pairs with the restore in the finally block, which keeps the clip from
        // reaching the state border drawn afterwards even if drawing throws. The drawing size is
        // also put back there.
        canvas.save()
        try {
            drawContext.transform.clipRect(
                left = clipLeft,
                top = clipTop,
                right = clipRight,
                bottom = clipBottom,
                clipOp = ClipOp.Intersect,
            )
            drawFullBorder(
                strokeWidth = strokeWidth,
                drawScope = drawScope,
                topStartRadius = topStart,
                topEndRadius = topEnd,
                bottomEndRadius = bottomEnd,
                bottomStartRadius = bottomStart,
                shortestSide = shortestSide,
                color = focusRingColor.copy(alpha = focusRingColor.alpha * focusRingAlpha),
                inset = strokeWidth / 2f - focusOutset,
                spread = stateOutset,
            )
        } finally {
            canvas.restore()
            drawContext.size = previousSize
        }
    }

    drawFullBorder(
        strokeWidth = strokeWidth,
        drawScope = drawScope,
        topStartRadius = topStart,
        topEndRadius = topEnd,
        bottomEndRadius = bottomEnd,
        bottomStartRadius = bottomStart,
        shortestSide = shortestSide,
        color = stateBorderColor,
        spread = stateOutset,
    )
}

/**
 * Ranks an item from 0 to 3. Being checked adds 2 and being enabled adds 1, so a checked disabled
 * item (2) still outranks an unchecked enabled one (1).
 */
internal fun nativeRadioButtonSeparatorColorPriority(item: NativeRadioButtonTrackItem): Int =
    (if (item.checked) 2 else 0) + (if (item.disabled) 0 else 1)

// Strokes the rounded outline, inset from the bounds and widened sideways by spread.
private fun drawFullBorder(
    strokeWidth: Float,
    drawScope: DrawScope,
    topStartRadius: Dp,
    topEndRadius: Dp,
    bottomEndRadius: Dp,
    bottomStartRadius: Dp,
    shortestSide: Float,
    color: Color,
    inset: Float = strokeWidth / 2f,
    spread: Float = 0f,
) {
    // A fully transparent color returns before the path is built or stroked.
    if (color.alpha <= 0f) return
    with(drawScope) {
        drawPath(
            path = roundRectPath(topStartRadius, topEndRadius, bottomEndRadius, bottomStartRadius, shortestSide, inset, spread),
            color = color,
            style = Stroke(width = strokeWidth),
        )
    }
}
