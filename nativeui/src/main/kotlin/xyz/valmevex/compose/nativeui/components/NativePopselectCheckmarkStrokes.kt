/*
 * Draws a checkmark as two round-capped lines placed at fractions of the canvas size, faded by an
 * animated alpha held in a Compose State. The alpha is read once per draw and multiplied into the
 * given color's own alpha.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope

// Checkmark helpers: reading the animated alpha and drawing the two checkmark strokes.
private fun checkmarkGlyphAlpha(alpha: State<Float>): Float = alpha.value

/**
 * Both arms meet at 42% width, 78% height, so the glyph stretches with the canvas.
 */
private fun checkmarkGlyphDraw(
    color: Color,
    canvas: DrawScope,
    alpha: State<Float>,
) {
    // For example, a color alpha of 0.8 and a state value of 0.5 give strokes at 0.4.
    val aScale = checkmarkGlyphAlpha(alpha)
    // Stroke width stays 1.8 px whatever the size.
    val s = canvas.size
    // Short arm
    canvas.drawLine(
        color = color.copy(alpha = color.alpha * aScale),
        start = Offset(s.width * 0.18f, s.height * 0.56f),
        end = Offset(s.width * 0.42f, s.height * 0.78f),
        strokeWidth = 1.8f,
        cap = StrokeCap.Round,
    )
    // Long arm
    canvas.drawLine(
        color = color.copy(alpha = color.alpha * aScale),
        start = Offset(s.width * 0.42f, s.height * 0.78f),
        end = Offset(s.width * 0.84f, s.height * 0.22f),
        strokeWidth = 1.8f,
        cap = StrokeCap.Round,
    )
}
