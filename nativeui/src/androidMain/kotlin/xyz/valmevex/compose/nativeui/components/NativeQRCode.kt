/*
 * Draws a QR code as a composable. The text is turned into a module matrix once for each value and
 * correction level. A Canvas then paints one rectangle per module inside a padded, rounded box,
 * and an optional icon is laid over the center. The renderer type decides whether module edges are
 * widened to whole pixels and whether the icon gets its own rounded background. The icon cell is
 * measured after layout, so the first composition passes the icon no raster size.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Renders a QR code matrix built by [nativeQRCodeMatrix] with the renderer
 * selected by [type]: [NativeQRCodeType.Canvas] snaps module edges to whole
 * pixels and draws a background behind the icon, while
 * [NativeQRCodeType.Svg] draws unsnapped rectangles.
 */
@Composable
fun NativeQRCode(
    value: String? = null,
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    backgroundColor: Color = Color.White,
    iconSrc: String? = null,
    iconSize: Dp = 40.dp,
    iconBackgroundColor: Color = Color.White,
    iconBorderRadius: Dp = 4.dp,
    size: Dp = 100.dp,
    padding: Dp = 12.dp,
    errorCorrectionLevel: NativeQRCodeErrorCorrectionLevel = NativeQRCodeErrorCorrectionLevel.M,
    type: NativeQRCodeType = NativeQRCodeType.Canvas,
) {
    val tokens = NativeThemeDefaults.semantic.qrCode
    // Sizes below 1dp and negative padding are clamped, so the box and canvas always get a
    // positive size.
    val safeSize = size.coerceAtLeast(1.dp)
    val safePadding = padding.coerceAtLeast(0.dp)
    // A missing value is encoded as a placeholder instead of leaving the code empty.
    val qrValue = value ?: "-"
    // The encoder runs again only when the text or correction level changes, not when colors or
    // sizes change.
    val matrix = remember(qrValue, errorCorrectionLevel) {
        nativeQRCodeMatrix(qrValue, errorCorrectionLevel)
    }
    val rendererShape = RoundedCornerShape(tokens.borderRadius)
    // Measure the icon cell (in device px) so the icon image is decoded at 2x its displayed size.
    val iconRasterSize = remember(iconSize) { mutableStateOf(IntSize.Zero) }

    // requiredSize ignores the parent's constraints. Padding comes after background and clip, so
    // the rounded fill covers the margin while the canvas gets exactly safeSize.
    Box(
        modifier = modifier
            .requiredSize(safeSize + safePadding * 2)
            .background(backgroundColor, rendererShape)
            .clip(rendererShape)
            .padding(safePadding),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.requiredSize(safeSize)) {
            drawRect(backgroundColor)
            drawNativeQRCodeMatrix(
                matrix = matrix,
                foreground = color,
                background = backgroundColor,
                crisp = type == NativeQRCodeType.Svg,
            )
        }

        if (iconSrc != null && iconSrc.isNotBlank() && nativeQRCodeIconImageSupported) {
            val drawIconBackground = type == NativeQRCodeType.Canvas
            val iconShape = RoundedCornerShape(iconBorderRadius.coerceAtLeast(0.dp))
            val baseModifier = Modifier
                .requiredSize(iconSize.coerceAtLeast(1.dp))
                .then(
                    if (drawIconBackground) {
                        Modifier
                            .background(iconBackgroundColor, iconShape)
                            .clip(iconShape)
                    } else {
                        Modifier
                    },
                )
                .onSizeChanged { px ->
                    iconRasterSize.value = IntSize(max(px.width * 2, 1), max(px.height * 2, 1))
                }
            Box(modifier = baseModifier, contentAlignment = Alignment.Center) {
                val rs = iconRasterSize.value
                NativeQRCodeIconImage(
                    source = iconSrc,
                    modifier = Modifier.requiredSize(iconSize.coerceAtLeast(1.dp)),
                    crisp = type == NativeQRCodeType.Svg,
                    rasterSize = if (rs.width > 0 && rs.height > 0) rs else null,
                )
            }
        }
    }
}

fun nativeQRCodeMatrix(
    value: String,
    errorCorrectionLevel: NativeQRCodeErrorCorrectionLevel,
): NativeQRCodeMatrix {
    // Empty text becomes the placeholder. If encoding throws, the placeholder is encoded instead.
    val text = value.ifEmpty { "-" }
    return runCatching { NativeQRCodeEncoder.encodeText(text, errorCorrectionLevel) }
        .getOrElse { NativeQRCodeEncoder.encodeText("-", errorCorrectionLevel) }
}

private fun DrawScope.drawNativeQRCodeMatrix(
    matrix: NativeQRCodeMatrix,
    foreground: Color,
    background: Color,
    crisp: Boolean,
) {
    // Both dimensions are clamped to at least one, so the divisions below never divide by zero.
    val moduleCount = matrix.width.coerceAtLeast(1)
    val height = matrix.height.coerceAtLeast(1)
    val cellWidth = size.width / moduleCount
    val cellHeight = size.height / height
    // Taking the smaller cell size keeps modules square.
    val cell = min(cellWidth, cellHeight)
    val modulePixels = min(size.width, size.height)
    val originX = (size.width - modulePixels) / 2f
    val originY = (size.height - modulePixels) / 2f

    for (y in 0 until height) {
        for (x in 0 until moduleCount) {
            val foregroundAtCell = matrix[x, y]
            // Without crisp, left and top are floored and right and bottom are ceiled, widening
            // each module to whole pixels. With a 100px canvas and 21 modules, cell is about 4.76,
            // so module 1 spans 4 to 10 and module 2 starts at 9. The neighbors overlap by a pixel
            // instead of leaving a seam.
            val left: Float = if (crisp) x * cell else floor(x * cell)
            val top: Float = if (crisp) y * cell else floor(y * cell)
            val right: Float = if (crisp) (x + 1) * cell else ceil((x + 1) * cell)
            val bottom: Float = if (crisp) (y + 1) * cell else ceil((y + 1) * cell)
            // Light cells are drawn too, so where snapped edges overlap, the cell painted later in
            // row order covers the earlier one.
            drawRect(
                color = if (foregroundAtCell) foreground else background,
                topLeft = Offset(originX + left, originY + top),
                size = Size(max(0f, right - left), max(0f, bottom - top)),
            )
        }
    }
}
