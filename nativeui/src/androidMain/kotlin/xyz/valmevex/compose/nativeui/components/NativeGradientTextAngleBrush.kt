/*
 * Builds a two-color linear gradient shader for a given draw size, with the gradient line turned
 * by an angle in degrees around the area's center. The line spans the full diagonal, and clamp
 * tiling holds the end colors beyond it.
 */
package xyz.valmevex.compose.nativeui.components

import android.graphics.Shader
import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@Immutable
private data class NativeGradientTextAngleBrush(
    val from: Color,
    val to: Color,
    val degrees: Float
) : ShaderBrush() {
    override fun createShader(size: Size): Shader {
        // Sizes below 1 are raised to 1, so a zero-size area still gets a nonzero gradient line.
        val width = size.width.coerceAtLeast(1f)
        val height = size.height.coerceAtLeast(1f)
        // 渐变线穿过中心，长度为对角线，0 度时由下向上。
        val radians = degrees / 180f * PI.toFloat()
        // At 0 degrees dx=0 and dy=-1, so the line runs from the bottom (from) to the top (to). At
        // 90 degrees dx=1 and dy≈0, so it runs left to right.
        val dx = sin(radians)
        val dy = -cos(radians)
        // For example, 300x400 gives a radius of 250, so both endpoints lie on the circle through
        // the corners.
        val radius = sqrt(width * width + height * height) / 2f
        val center = Offset(width / 2f, height / 2f)
        val stops = listOf(from, to)
        return LinearGradientShader(
            from = Offset(center.x - dx * radius, center.y - dy * radius),
            to = Offset(center.x + dx * radius, center.y + dy * radius),
            colors = stops,
            tileMode = TileMode.Clamp
        )
    }
}
