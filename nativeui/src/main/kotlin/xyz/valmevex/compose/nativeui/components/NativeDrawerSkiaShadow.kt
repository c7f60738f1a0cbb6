/*
 * Draws a layered, blurred drop shadow behind a composable by calling Skia directly. Once per
 * size, the modifier turns a fixed list of layer specs into pixel-space rounded rectangles, each
 * with a precomputed ARGB color and blur mask filter. The draw pass then replays these rectangles
 * with one reused Paint. A layer whose spread leaves it with no positive width or height is
 * dropped.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.skiaCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.RRect

private typealias SkiaColor = Int

internal fun Modifier.nativeDrawerBoxShadow(
    color: Color,
    radius: Dp,
): Modifier =
    drawWithCache {
        val radiusPx = radius.toPx()
        // Layers are resolved once per size so the draw pass only replays them.
        val cachedLayers = if (color.alpha <= 0f || size.width <= 0f || size.height <= 0f) {
            emptyList()
        } else {
            NativeDrawerShadowLayers.mapNotNull { layer ->
                val spreadPx = layer.spread.toPx()
                // A negative spread shrinks both sides. For example, a 200px-wide node with spread
                // -80px gives 200 - 160 = 40px, and a 100px-wide node gives -60px, so that layer
                // is dropped.
                val shadowWidth = size.width + spreadPx * 2f
                val shadowHeight = size.height + spreadPx * 2f
                if (shadowWidth <= 0f || shadowHeight <= 0f) {
                    null
                } else {
                    // Left is -spread so the shadow stays centered, and top also moves down by
                    // offsetY. The corner radius grows or shrinks with the spread but never drops
                    // below 0. The blur radius is floored at 0.5px, so layers listed with 0.dp
                    // blur still get a small positive radius.
                    NativeDrawerCachedShadowLayer(
                        -spreadPx,
                        layer.offsetY.toPx() - spreadPx,
                        shadowWidth,
                        shadowHeight,
                        (radiusPx + spreadPx).coerceAtLeast(0f),
                        color.copy(alpha = color.alpha * layer.alphaFactor).toNativeDrawerSkiaColor(),
                        MaskFilter.makeBlur(
                            FilterBlurMode.NORMAL,
                            MaskFilter.convertRadiusToSigma(layer.blurRadius.toPx().coerceAtLeast(0.5f)),
                        ),
                    )
                }
            }
        }
        onDrawBehind {
            if (cachedLayers.isEmpty()) return@onDrawBehind
            drawIntoCanvas { canvas ->
                Paint().use { paint ->
                    paint.mode = PaintMode.FILL
                    paint.isAntiAlias = true
                    // Layers are drawn in list order, so each later layer paints over the ones
                    // before it.
                    cachedLayers.forEach { layer ->
                        paint.color = layer.color
                        paint.maskFilter = layer.maskFilter
                        canvas.skiaCanvas.drawRRect(
                            RRect.makeXYWH(layer.left, layer.top, layer.width, layer.height, layer.radius),
                            paint,
                        )
                    }
                    // Detaches the last layer's mask filter from the paint before use closes it.
                    paint.maskFilter = null
                }
            }
        }
    }

private fun Color.toNativeDrawerSkiaColor(): SkiaColor {
    // Clamps each channel to 0..1 and then rounds it, so 0.5 becomes 127.5, which rounds to 128.
    fun Float.channelToByte(): Int =
        (coerceIn(0f, 1f) * 255f).roundToInt().coerceIn(0, 255)

    return org.jetbrains.skia.Color.makeARGB(
        alpha.channelToByte(),
        red.channelToByte(),
        green.channelToByte(),
        blue.channelToByte(),
    )
}

/**
 * The wide, heavily blurred layers come first, and the crisp zero-blur layers come last, with the
 * final one shifted up by 1dp.
 */
private val NativeDrawerShadowLayers = listOf(
    NativeDrawerShadowLayer(
        alphaFactor = 0.88f,
        blurRadius = 160.dp,
        spread = (-80).dp,
        offsetY = 16.dp,
    ),
    NativeDrawerShadowLayer(
        alphaFactor = 0.9f,
        blurRadius = 48.dp,
        spread = (-20).dp,
        offsetY = 12.dp,
    ),
    NativeDrawerShadowLayer(
        alphaFactor = 0.8f,
        blurRadius = 36.dp,
        spread = (-18).dp,
        offsetY = 8.dp,
    ),
    NativeDrawerShadowLayer(
        alphaFactor = 0.85f,
        blurRadius = 12.dp,
        spread = 0.dp,
        offsetY = 4.dp,
    ),
    NativeDrawerShadowLayer(
        alphaFactor = 1f,
        blurRadius = 1.dp,
        spread = 0.dp,
        offsetY = 0.dp,
    ),
    NativeDrawerShadowLayer(
        alphaFactor = 1f,
        blurRadius = 0.dp,
        spread = 0.dp,
        offsetY = 0.dp,
    ),
    NativeDrawerShadowLayer(
        alphaFactor = 1f,
        blurRadius = 0.dp,
        spread = 0.dp,
        offsetY = (-1).dp,
    ),
)
