/*
 * Draws the modal card's body and its layered blurred shadow. The shadow is built in two phases:
 * the cache block turns each entry of NativeModalShadowLayers into a positioned, colored, blurred
 * round-rect, and the onDrawBehind lambda only replays that list onto the Skia canvas. The layer
 * list is rebuilt whenever the cache scope is invalidated, such as on a size change. Two small
 * helpers convert color channels to bytes and Dp to integer pixels.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.skiaCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.RRect
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Card body of the modal preset: custom body first, otherwise the plain text.
@Composable
internal fun NativeModalCardPresetContent(
    body: (@Composable NativeModalScope.() -> Unit)?,
    scope: NativeModalScope,
    text: String?,
) {
    // A custom body takes precedence over text. When both are null, nothing is emitted.
    if (body != null) {
        scope.body()
    } else if (text != null) {
        Text(
            text = text,
            color = NativeThemeDefaults.semantic.modal.textColor,
            fontSize = 14.sp,
        )
    }
}

/**
 * Box shadow of the modal card.
 *
 * Builds one blurred Skia round-rect per shadow layer, cached per size, and draws them behind
 * the content.
 */
internal fun CacheDrawScope.nativeModalBoxShadowDrawWithCache(
    radius: Dp,
    color: Color,
): DrawResult {
    val radiusPx = radius.toPx()

    val cachedLayers = when {
        // A fully transparent color or an empty size yields no layers, so the draw lambda returns
        // at once.
        color.alpha <= 0f || size.width <= 0f || size.height <= 0f -> {
            emptyList()
        }

        else -> {
            NativeModalShadowLayers.mapNotNull { layer ->
                val spread = layer.elevation.toPx()
                // Each layer's rect grows by spread on every side. For example, a 100x40 card with
                // spread 4 gives left -4, width 108 and height 48, with top shifted to offsetY -
                // 4.
                val left = -spread
                val top = layer.offsetY.toPx() - spread
                val width = size.width + spread * 2f
                val height = size.height + spread * 2f

                // A negative elevation shrinks the rect, and a layer that collapses to zero or
                // below is dropped.
                if (width <= 0f || height <= 0f) {
                    return@mapNotNull null
                }

                // The corner radius grows with the spread so the outline stays concentric. Layer
                // alpha multiplies the base alpha, and blur is floored at 0.5px so the sigma stays
                // positive.
                NativeModalCachedShadowLayer(
                    left = left,
                    top = top,
                    width = width,
                    height = height,
                    radius = (radiusPx + spread).coerceAtLeast(0f),
                    color = color
                        .copy(alpha = color.alpha * layer.alpha)
                        .toNativeModalSkiaColor(),
                    maskFilter = MaskFilter.makeBlur(
                        FilterBlurMode.NORMAL,
                        MaskFilter.convertRadiusToSigma(layer.blur.toPx().coerceAtLeast(0.5f))
                    )
                )
            }
        }
    }

    return onDrawBehind {
        if (cachedLayers.isEmpty()) {
            return@onDrawBehind
        }

        val canvas = drawContext.canvas

        // One Paint serves every layer and is closed by use. Only its color and mask filter change
        // per layer.
        Paint().use { paint ->
            paint.mode = PaintMode.FILL
            paint.isAntiAlias = true

            cachedLayers.forEach { layer ->
                paint.color = layer.color
                paint.maskFilter = layer.maskFilter

                canvas.skiaCanvas.drawRRect(
                    RRect.makeXYWH(
                        layer.left,
                        layer.top,
                        layer.width,
                        layer.height,
                        layer.radius
                    ),
                    paint
                )
            }

            paint.maskFilter = null
        }
    }
}

// Maps a 0..1 color channel to a 0..255 byte value.
private fun nativeModalChannelToByte(channel: Float): Int {
    // For example, 0.5 gives 127.5, which rounds to 128. Out-of-range input is clamped first.
    return (channel.coerceIn(0f, 1f) * 255f).roundToInt().coerceIn(0, 255)
}

// Rounds to pixels with the density when there is one, otherwise takes the raw value.
private fun Dp.toPxIntForBaseOffset(density: Density?): Int {
    // Without a density, the dp value itself is rounded, so 2.6.dp becomes 3.
    return density?.run { roundToPx() } ?: value.roundToInt()
}
