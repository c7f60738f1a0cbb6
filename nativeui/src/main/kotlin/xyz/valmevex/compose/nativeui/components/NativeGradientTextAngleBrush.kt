/*
 * Paints a two-color linear gradient at an angle in degrees, where 0 runs from bottom to top and
 * 90 from left to right. Both ends sit on a line through the center, and colors clamp beyond them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@Immutable
internal data class NativeGradientTextAngleBrush(
    val from: Color,
    val to: Color,
    val degrees: Float,
) : ShaderBrush() {
    override fun createShader(size: Size): Shader {
        // Floors each side at 1 so an empty area still gets a usable gradient line.
        val width = size.width.coerceAtLeast(1f)
        val height = size.height.coerceAtLeast(1f)
        val radians = degrees / 180f * PI.toFloat()
        val dx = sin(radians)
        // Negated because screen y grows downward, so 180 degrees gives (0, 1), running top to
        // bottom.
        val dy = -cos(radians)
        // Half the diagonal, so the gradient line through the center spans the whole area at any angle.
        val halfDiag = sqrt((width * width) + (height * height)) / 2f
        val center = Offset(width / 2f, height / 2f)

        // For a 100x100 area at 90 degrees, halfDiag is about 70.7, so x runs from -20.7 to 120.7.
        return LinearGradientShader(
            from = Offset(
                x = center.x - dx * halfDiag,
                y = center.y - dy * halfDiag,
            ),
            to = Offset(
                x = center.x + dx * halfDiag,
                y = center.y + dy * halfDiag,
            ),
            colors = listOf(from, to),
            tileMode = TileMode.Clamp,
        )
    }
}
