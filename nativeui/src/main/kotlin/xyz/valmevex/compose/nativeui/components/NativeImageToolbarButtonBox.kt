/*
 * A toolbar button wraps an action's icon in a fixed 28dp tap target with 8dp side padding and
 * forwards clicks to the caller. The error-icon drawer places every shape at fractions of the
 * canvas width and height, so it scales to whatever size it is drawn at.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Clickable box of a toolbar button; no ripple indication, hand cursor on hover.
@Composable
internal fun NativeImageToolbarButtonBox(
    action: NativeImageToolbarAction,
    color: Color,
    onClick: () -> Unit,
) {
    // Remembered so the same interaction source survives recomposition instead of being recreated
    // on each pass.
    val source = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .requiredSize(28.dp)
            .pointerHoverIcon(nativeClickablePointerIcon(true))
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        NativeImageToolbarIcon(action, color)
    }
}

// Outlined picture frame with a sun and a mountain line, scaled to the canvas size.
internal fun DrawScope.drawNativeImageErrorIcon(
    iconSize: Dp,
    color: Color,
) {
    // Stroke width follows iconSize, not the canvas: for example, 36dp at density 1 gives 36 / 18
    // = 2px, while anything under 28.8px is raised to the 1.6px floor.
    val strokeWidth = (iconSize.toPx() / 18f).coerceAtLeast(1.6f)
    val w = size.width
    val h = size.height
    // The frame spans 18%–82% of the width and 22%–78% of the height, so it is centred; the corner
    // radius uses width for both axes.
    drawRoundRect(
        color = color,
        topLeft = Offset(w * 0.18f, h * 0.22f),
        size = Size(w * 0.64f, h * 0.56f),
        cornerRadius = CornerRadius(w * 0.06f, w * 0.06f),
        style = Stroke(width = strokeWidth),
    )
    drawCircle(
        color = color,
        radius = w * 0.055f,
        center = Offset(w * 0.62f, h * 0.38f),
        style = Stroke(width = strokeWidth),
    )
    // The ridge runs from x 0.24 to 0.78, inside the frame, with peaks at heights 0.52 and 0.50
    // around a dip at 0.62.
    val path = Path().apply {
        moveTo(w * 0.24f, h * 0.70f)
        lineTo(w * 0.42f, h * 0.52f)
        lineTo(w * 0.52f, h * 0.62f)
        lineTo(w * 0.62f, h * 0.50f)
        lineTo(w * 0.78f, h * 0.70f)
    }
    drawPath(path = path, color = color, style = Stroke(width = strokeWidth, cap = StrokeCap.Round))
}
