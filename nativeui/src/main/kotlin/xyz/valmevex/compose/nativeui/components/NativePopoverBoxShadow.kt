/*
 * Draws a soft, layered drop shadow behind a composable through Skia, and provides two private
 * column wrappers that pad their content, optionally fill the width, and can draw 1dp divider
 * lines. The shadow modifier works in two phases. drawWithCache turns each shadow layer into fixed
 * geometry, a Skia colour and a blur mask filter. onDrawBehind then reuses one Paint to draw those
 * cached values as rounded rectangles. Colours are converted to Skia ARGB ints by a small helper
 * at the end.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.skiaCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.RRect
import org.jetbrains.skia.Color as SkiaColor
import xyz.valmevex.compose.nativeui.theme.NativePopoverTokens

/**
 * Each entry's spread, offsetY, blurRadius and alphaFactor describe one shadow rectangle, and the
 * rectangles are drawn in list order.
 */
private val NativePopoverShadowLayers: List<NativePopoverShadowLayer> = emptyList<NativePopoverShadowLayer>()

@Composable
private fun ColumnScope.NativePopoverContent(
    padding: PaddingValues,
    fillWidth: Boolean,
    content: @Composable () -> Unit,
) {
    // The fill sits inside the padding, so the filled width is the available width minus the
    // horizontal padding.
    Column(
        modifier = Modifier
            .padding(padding)
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier),
        content = { content() },
    )
}

@Composable
private fun NativePopoverSection(
    tokens: NativePopoverTokens,
    padding: PaddingValues,
    fillWidth: Boolean,
    dividerAtTop: Boolean = false,
    dividerAtBottom: Boolean = false,
    content: @Composable () -> Unit,
) {
    // drawBehind comes before padding, so it measures the whole section and the dividers span its
    // full width, padding included.
    Column(
        modifier = Modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            .drawBehind {
                // At density 2 this gives a 2px stroke.
                val dividerThickness = 1.dp.toPx()
                if (dividerAtTop) {
                    // The stroke is centred on y = 0, so half its thickness falls above the
                    // section's top edge.
                    drawLine(
                        color = tokens.dividerColor,
                        start = Offset.Zero,
                        end = Offset(size.width, 0f),
                        strokeWidth = dividerThickness,
                    )
                }

                if (dividerAtBottom) {
                    // The stroke is centred on the bottom edge, so half its thickness falls below
                    // the section.
                    drawLine(
                        color = tokens.dividerColor,
                        start = Offset(0f, size.height),
                        end = Offset(size.width, size.height),
                        strokeWidth = dividerThickness,
                    )
                }
            }
            .padding(padding),
        content = { content() },
    )
}

// Builds the blurred shadow rectangles once per size change and draws them behind the content.
internal fun Modifier.nativePopoverBoxShadow(
    radius: Dp,
    color: Color,
): Modifier {
    return drawWithCache {
        // Each layer's corner radius is this value plus its spread. For example, 8px with a 4px
        // spread gives 12px, and a negative total is clamped to 0.
        val radiusPx = radius.toPx()
        val layers = NativePopoverShadowLayers.mapNotNull { layer ->
            val spreadPx = layer.spread.toPx()
            val shadowWidth = size.width + (spreadPx * 2f)
            val shadowHeight = size.height + (spreadPx * 2f)
            // A layer is dropped when the colour is fully transparent, the box is empty, or a
            // negative spread shrinks the shadow to nothing. For example, a 20px-wide box with a
            // spread of -10px has width 0.
            if (
                color.alpha <= 0f ||
                size.width <= 0f ||
                size.height <= 0f ||
                shadowWidth <= 0f ||
                shadowHeight <= 0f
            ) {
                null
            } else {
                // Shifting the origin by -spread grows the rectangle equally on every side. The
                // top is then moved down by offsetY.
                NativePopoverCachedShadowLayer(
                    left = -spreadPx,
                    top = layer.offsetY.toPx() - spreadPx,
                    width = shadowWidth,
                    height = shadowHeight,
                    radius = (radiusPx + spreadPx).coerceAtLeast(0f),
                    color = color
                        .copy(alpha = color.alpha * layer.alphaFactor)
                        .toNativePopoverSkiaColor(),
                    maskFilter = MaskFilter.makeBlur(
                        FilterBlurMode.NORMAL,
                        MaskFilter.convertRadiusToSigma(
                            radius = layer.blurRadius.toPx().coerceAtLeast(0.5f),
                        ),
                    ),
                )
            }
        }

        onDrawBehind {
            // When no layer survived, the method returns before a Paint is created.
            if (layers.isEmpty()) {
                return@onDrawBehind
            }

            // Drawing uses the underlying Skia canvas, so the cached Skia MaskFilter can be set on
            // a Skia Paint.
            drawIntoCanvas { canvas ->
                Paint().use { paint ->
                    paint.mode = PaintMode.FILL
                    paint.isAntiAlias = true

                    // One paint serves every layer, and its colour and filter are overwritten on
                    // each pass.
                    layers.forEach { layer ->
                        paint.color = layer.color
                        paint.maskFilter = layer.maskFilter
                        canvas.skiaCanvas.drawRRect(
                            RRect.makeXYWH(
                                layer.left,
                                layer.top,
                                layer.width,
                                layer.height,
                                layer.radius,
                            ),
                            paint,
                        )
                    }

                    // This detaches the cached filter before the paint is closed, because the
                    // filters belong to the cache and are reused on later draws.
                    paint.maskFilter = null
                }
            }
        }
    }
}

/**
 * Each channel is clamped to 0..1 and scaled. For example, alpha 0.5 becomes 127.5, which rounds
 * to 128.
 */
private fun Color.toNativePopoverSkiaColor(): Int {
    // Maps a 0..1 colour channel to a 0..255 byte value.
    fun Float.channelToByte(): Int {
        return (coerceIn(0f, 1f) * 255f).roundToInt().coerceIn(0, 255)
    }

    return SkiaColor.makeARGB(
        alpha.channelToByte(),
        red.channelToByte(),
        green.channelToByte(),
        blue.channelToByte(),
    )
}
