/*
 * Draws pieces of a floating button onto a Compose DrawScope: an X-shaped close icon spanning the
 * canvas, and a soft shadow. The shadow is faked by painting four enlarged translucent rounded
 * rectangles, all shifted by one vertical offset, so the layers overlap most near the button's
 * edge.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Draws the two diagonal strokes of the close icon across the whole canvas.
private fun DrawScope.drawNativeFloatButtonCloseIcon(
    color: Color,
) {
    // The width is converted to pixels once and shared by both diagonals.
    val strokeWidthPx = 1.8.dp.toPx()
    drawLine(
        color = color,
        start = Offset(0f, 0f),
        end = Offset(size.width, size.height),
        strokeWidth = strokeWidthPx,
    )
    drawLine(
        color = color,
        start = Offset(size.width, 0f),
        end = Offset(0f, size.height),
        strokeWidth = strokeWidthPx,
    )
}

// Approximates a blurred shadow by stacking several expanded, translucent rounded rects.
internal fun DrawScope.drawNativeFloatButtonSoftShadow(
    shape: NativeFloatButtonShape,
    shadowColor: Color,
    shadowBlur: Dp,
    squareCornerRadius: Dp,
) {
    // Zero blur, a transparent colour or an empty canvas draws nothing.
    if (shadowBlur <= 0.dp || shadowColor.alpha <= 0f || size.width <= 0f || size.height <= 0f) return

    val blurPx = shadowBlur.toPx()
    // Every layer shares this vertical shift.
    val offsetY = NativeFloatButtonShadowOffsetY.toPx()
    val baseRadiusPx =
        when (shape) {
            // Half the shorter side rounds the rect into a circle or pill.
            NativeFloatButtonShape.Circle -> minOf(size.width, size.height) / 2f
            NativeFloatButtonShape.Square -> squareCornerRadius.toPx()
        }
    // Each alpha factor scales the shadow's own alpha: alpha 0.5 with factor 0.22 gives 0.11.
    val layers =
        listOf(
            NativeFloatButtonShadowLayer(blurFactor = 1.00f, alphaFactor = 0.22f),
            NativeFloatButtonShadowLayer(blurFactor = 0.72f, alphaFactor = 0.26f),
            NativeFloatButtonShadowLayer(blurFactor = 0.44f, alphaFactor = 0.24f),
            NativeFloatButtonShadowLayer(blurFactor = 0.20f, alphaFactor = 0.18f),
        )

    layers.forEach { layer ->
        val spread = blurPx * layer.blurFactor
        // Blur 10px with factor 0.72 gives spread 7.2, so a 40x40 button gets a 54.4x54.4 rect;
        // its radius grows by the same 7.2.
        drawRoundRect(
            color = shadowColor.copy(alpha = shadowColor.alpha * layer.alphaFactor),
            topLeft = Offset(-spread, -spread + offsetY),
            size =
                Size(
                    width = size.width + spread * 2f,
                    height = size.height + spread * 2f,
                ),
            cornerRadius = CornerRadius(baseRadiusPx + spread, baseRadiusPx + spread),
        )
    }
}
