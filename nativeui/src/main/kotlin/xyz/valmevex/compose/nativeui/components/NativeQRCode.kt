/*
 * Encodes text into a QR BitMatrix with ZXing and renders it in two ways: as a Compose composable
 * that paints the modules on a Canvas with an optional centred icon, and as an AWT BufferedImage
 * or PNG byte array. Both paths go through nativeQRCodeMatrix, which encodes with zero margin,
 * UTF-8 and the mapped error-correction level, and falls back to "-". The Compose path draws with
 * drawNativeQRCodeMatrix and loads the icon through NativeImageRasterized. The AWT path draws with
 * drawNativeQRCodeMatrixOnAwt and loads the icon with nativeQRCodeReadImage. In both paths the
 * total edge is size plus twice padding.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File

import javax.imageio.ImageIO

import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * QR 编码纠错等级。
 */
public enum class NativeQRCodeErrorCorrectionLevel {
    /**
     * Each value maps one-to-one onto the ZXing level of the same name in toZxingLevel.
     */
    L,
    M,
    Q,
    H,
}

/**
 * QR 渲染类型。canvas 把图标包在带底色的容器里。
 */
public enum class NativeQRCodeType {
    /**
     * Canvas gives the icon a rounded, coloured container with Contain fit and snaps module edges
     * to whole pixels; Svg draws exact fractional module edges, with no icon container and Fill
     * fit.
     */
    Canvas,
    Svg,
}

/**
 * 纯 JetBrains Compose 实现的原生 QR Code。
 *
 * 关键点：
 * 1. `value` 为 null 时编码 "-"。
 * 2. `size` 是 QR 本体尺寸，`padding` 是 QR 外空白；总占位 = `size + padding * 2`。
 * 3. `icon` 居中叠加，尺寸由 `iconSize` 决定，容器使用 `iconBackgroundColor` / `iconBorderRadius`。
 * 4. `errorCorrectionLevel` 映射到 ZXing 纠错等级。
 *
 * 算法使用 ZXing QRCodeWriter，通过 Compose `Canvas` 在 UI 层绘制 BitMatrix 模块。
 */
@Composable
public fun NativeQRCode(
    /**
     * 编码内容。null 或空字符串时编码 "-"。
     */
    value: String? = null,
    modifier: Modifier = Modifier,
    /**
     * QR 前景色，默认黑色。
     */
    color: Color = Color.Black,
    /**
     * QR 背景色，默认白色。
     */
    backgroundColor: Color = Color.White,
    /**
     * 中间居中 icon 的 URL 或本地路径，null 或空串则不绘制。
     */
    iconSrc: String? = null,
    /**
     * 中间 icon 尺寸（`iconSize`），默认 40dp。
     */
    iconSize: Dp = 40.dp,
    /**
     * 中间 icon 容器背景色，默认白色。
     */
    iconBackgroundColor: Color = Color.White,
    /**
     * 中间 icon 容器圆角半径（`iconBorderRadius`），默认 4dp。
     */
    iconBorderRadius: Dp = 4.dp,
    /**
     * QR 本体边长（`size`），默认 100dp。
     */
    size: Dp = 100.dp,
    /**
     * QR 外侧 padding，默认 12dp。
     */
    padding: Dp = 12.dp,
    /**
     * 纠错等级，默认 M（约 15%）。
     */
    errorCorrectionLevel: NativeQRCodeErrorCorrectionLevel = NativeQRCodeErrorCorrectionLevel.M,
    /**
     * 渲染类型，默认 Canvas。Svg 模式按精确网格绘制模块，图标不加底色。
     */
    type: NativeQRCodeType = NativeQRCodeType.Canvas,
) {
    // The theme tokens supply only the outer container's corner radius here.
    val tokens = NativeThemeDefaults.semantic.qrCode
    // Size is clamped to at least 1dp and padding to at least 0dp, so the required sizes below
    // stay positive.
    val safeSize = size.coerceAtLeast(1.dp)
    val safePadding = padding.coerceAtLeast(0.dp)
    // Only null is replaced here; an empty string becomes "-" inside nativeQRCodeMatrix.
    val fixedValue = value ?: "-"
    // Encoding reruns only when the text or the level changes; any throw leaves matrix null, and
    // then the Canvas shows just the background.
    val matrix = remember(fixedValue, errorCorrectionLevel) {
        try {
            nativeQRCodeMatrix(fixedValue, errorCorrectionLevel)
        } catch (e: Throwable) {
            null
        }
    }
    val containerShape = RoundedCornerShape(tokens.borderRadius)
    // Holds twice the icon box's measured pixel size and resets to zero when iconSize changes;
    // zero means not yet measured.
    var iconRasterSize by remember(iconSize) { mutableStateOf(IntSize.Zero) }
    // With size 100dp and padding 12dp the outer box is a 124dp square, clipped to the theme
    // radius, with the code centred inside the padding.
    Box(
        modifier = modifier
            .requiredSize(safeSize + safePadding * 2)
            .background(backgroundColor, containerShape)
            .clip(containerShape)
            .padding(safePadding),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.requiredSize(safeSize)) {
            // Fills the whole canvas with backgroundColor before the modules; when matrix is null
            // this is all that is drawn.
            drawRect(backgroundColor)
            // Svg selects sharp, exact fractional module edges; Canvas snaps edges outward to
            // whole pixels.
            matrix?.let { drawNativeQRCodeMatrix(it, color, backgroundColor, sharp = type == NativeQRCodeType.Svg) }
        }
        if (!iconSrc.isNullOrBlank()) {
            // Only the Canvas type gives the icon a coloured, rounded, clipped container; Svg
            // leaves it bare and stretches the image with Fill instead of Contain.
            val useCanvas = type == NativeQRCodeType.Canvas
            val iconShape = RoundedCornerShape(iconBorderRadius.coerceAtLeast(0.dp))
            val effectiveObjectFit = if (type == NativeQRCodeType.Svg) NativeImageObjectFit.Fill else NativeImageObjectFit.Contain
            // The icon box records its measured pixels doubled, at least 1 per side; a 40dp box at
            // density 1 measures 40px and asks for an 80x80 raster.
            Box(
                modifier = Modifier
                    .requiredSize(iconSize.coerceAtLeast(1.dp))
                    .then(
                        if (useCanvas) Modifier
                            .background(iconBackgroundColor, iconShape)
                            .clip(iconShape)
                        else Modifier
                    )
                    .onSizeChanged { measured ->
                        iconRasterSize = IntSize(
                            width = (measured.width * 2).coerceAtLeast(1),
                            height = (measured.height * 2).coerceAtLeast(1),
                        )
                    },
                contentAlignment = Alignment.Center,
            ) {
                // Until the first measurement iconRasterSize is zero, so rasterSize is passed as
                // null.
                NativeImageRasterized(
                    src = iconSrc,
                    modifier = Modifier.requiredSize(iconSize.coerceAtLeast(1.dp)),
                    objectFit = effectiveObjectFit,
                    rasterSize = iconRasterSize.takeIf { it.width > 0 && it.height > 0 },
                )
            }
        }
    }
}

/**
 * 把 [NativeQRCode] 等价参数输出为 PNG 字节。
 */
public fun nativeQRCodeToPngBytes(
    value: String? = null,
    color: Color = Color.Black,
    backgroundColor: Color = Color.White,
    iconSrc: String? = null,
    iconSize: Int = 40,
    iconBackgroundColor: Color = Color.White,
    iconBorderRadius: Int = 4,
    size: Int = 100,
    padding: Int = 12,
    errorCorrectionLevel: NativeQRCodeErrorCorrectionLevel = NativeQRCodeErrorCorrectionLevel.M,
): ByteArray {
    // Builds the same image as nativeQRCodeToBufferedImage and encodes it as PNG; all sizes here
    // are pixels, not dp.
    val image = nativeQRCodeToBufferedImage(
        value = value,
        color = color,
        backgroundColor = backgroundColor,
        iconSrc = iconSrc,
        iconSize = iconSize,
        iconBackgroundColor = iconBackgroundColor,
        iconBorderRadius = iconBorderRadius,
        size = size,
        padding = padding,
        errorCorrectionLevel = errorCorrectionLevel,
    )
    return ByteArrayOutputStream().use { output ->
        ImageIO.write(image, "png", output)
        output.toByteArray()
    }
}

/**
 * Renders the QR into an ARGB square of size + 2 * padding pixels, so 100 and 12 give 124x124,
 * with the icon centred over the code area.
 */
public fun nativeQRCodeToBufferedImage(
    value: String? = null,
    color: Color = Color.Black,
    backgroundColor: Color = Color.White,
    iconSrc: String? = null,
    iconSize: Int = 40,
    iconBackgroundColor: Color = Color.White,
    iconBorderRadius: Int = 4,
    size: Int = 100,
    padding: Int = 12,
    errorCorrectionLevel: NativeQRCodeErrorCorrectionLevel = NativeQRCodeErrorCorrectionLevel.M,
): BufferedImage {
    val safeSize = size.coerceAtLeast(1)
    val safePadding = padding.coerceAtLeast(0)
    val promotedSize = safeSize + safePadding * 2
    val image = BufferedImage(promotedSize, promotedSize, BufferedImage.TYPE_INT_ARGB)
    val graphics = image.createGraphics()
    try {
        // Antialiasing is off so module edges stay hard; it is switched on later only for the
        // rounded icon background.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF)
        graphics.color = backgroundColor.toAwtColor()
        graphics.fillRect(0, 0, promotedSize, promotedSize)
        // Null becomes "-" here, and empty becomes "-" inside nativeQRCodeMatrix.
        val matrix = nativeQRCodeMatrix(value ?: "-", errorCorrectionLevel)
        // Modules go into the padding-offset square of safeSize pixels through a second Graphics
        // created on the same image.
        drawNativeQRCodeMatrixOnAwt(image, matrix, color.toAwtColor(), backgroundColor.toAwtColor(), safePadding, safeSize)
        // A blank path, an unreadable source or a load failure all give null, and then neither the
        // icon nor its background is drawn.
        val icon = iconSrc?.takeIf { it.isNotBlank() }?.let { nativeQRCodeReadImage(it) }
        if (icon != null && iconSize > 0) {
            // The icon is capped to the code area and centred; size 100, padding 12 and iconSize
            // 40 put its top-left at 42.0.
            val finalIconSize = min(iconSize, safeSize)
            val left = safePadding + (safeSize - finalIconSize) / 2.0
            val top = safePadding + (safeSize - finalIconSize) / 2.0
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            graphics.color = iconBackgroundColor.toAwtColor()
            // RoundRectangle2D takes arc diameters, so the radius is doubled.
            graphics.fill(java.awt.geom.RoundRectangle2D.Double(left, top, finalIconSize.toDouble(), finalIconSize.toDouble(), iconBorderRadius.coerceAtLeast(0) * 2.0, iconBorderRadius.coerceAtLeast(0) * 2.0))
            // The icon is aspect-fitted into the square: a 200x100 icon has ratio 2, so with
            // finalIconSize 40 it draws 40x20, 10 pixels below top.
            val widthRatio = icon.width.toDouble() / icon.height.coerceAtLeast(1)
            val drawWidth = if (widthRatio >= 1) finalIconSize.toDouble() else finalIconSize * widthRatio
            val drawHeight = if (widthRatio <= 1) finalIconSize.toDouble() else finalIconSize / widthRatio
            val x = left + (finalIconSize - drawWidth) / 2.0
            val y = top + (finalIconSize - drawHeight) / 2.0
            // Width and height are rounded and kept at least 1 pixel.
            graphics.drawImage(icon, x.roundToInt(), y.roundToInt(), drawWidth.roundToInt().coerceAtLeast(1), drawHeight.roundToInt().coerceAtLeast(1), null)
        }
    } finally {
        graphics.dispose()
    }
    return image
}

/**
 * Requesting 0x0 with margin 0 lets ZXing return one matrix cell per module. Empty input, or any
 * exception from the first encode, falls back to encoding "-".
 */
public fun nativeQRCodeMatrix(value: String, errorCorrectionLevel: NativeQRCodeErrorCorrectionLevel): BitMatrix {
    val fixed = if (value.isEmpty()) "-" else value
    val hints = mapOf(
        EncodeHintType.ERROR_CORRECTION to errorCorrectionLevel.toZxingLevel(),
        EncodeHintType.MARGIN to 0,
        EncodeHintType.CHARACTER_SET to Charsets.UTF_8.name(),
    )
    return try {
        QRCodeWriter().encode(fixed, BarcodeFormat.QR_CODE, 0, 0, hints)
    } catch (error: Exception) {
        QRCodeWriter().encode("-", BarcodeFormat.QR_CODE, 0, 0, hints)
    }
}

private fun DrawScope.drawNativeQRCodeMatrix(
    matrix: BitMatrix,
    foreground: Color,
    background: Color,
    sharp: Boolean,
) {
    val matrixWidth = matrix.width.coerceAtLeast(1)
    val matrixHeight = matrix.height.coerceAtLeast(1)
    // Cell size comes from the shorter side, so cells stay square and the grid is centred along
    // the longer side; a 100x120 px area with 25 modules gives 4px cells and yOffset 10.
    val cellWidth = min(size.width / matrixWidth, size.height / matrixHeight)
    val qrSize = min(size.width, size.height)
    val xOffset = (size.width - qrSize) / 2f
    val yOffset = (size.height - qrSize) / 2f
    for (row in 0 until matrixHeight) {
        for (column in 0 until matrixWidth) {
            val isDark = matrix.get(column, row)
            // Light cells are painted too, so every cell covers whatever lies beneath it.
            val color = if (isDark) foreground else background
            // When not sharp, edges snap outward to whole pixels, so neighbouring cells overlap by
            // up to a pixel and no gap shows; with 21 modules on 100px, cell 1 spans floor(4.76)=4
            // to ceil(9.52)=10.
            val left = if (sharp) column * cellWidth else floor(column * cellWidth)
            val top = if (sharp) row * cellWidth else floor(row * cellWidth)
            val right = if (sharp) (column + 1) * cellWidth else ceil((column + 1) * cellWidth)
            val bottom = if (sharp) (row + 1) * cellWidth else ceil((row + 1) * cellWidth)
            drawRect(
                color = color,
                topLeft = Offset(x = xOffset + left, y = yOffset + top),
                size = Size(width = max(0f, right - left), height = max(0f, bottom - top)),
            )
        }
    }
}

private fun drawNativeQRCodeMatrixOnAwt(
    image: BufferedImage,
    matrix: BitMatrix,
    foreground: java.awt.Color,
    background: java.awt.Color,
    padding: Int,
    size: Int,
) {
    val matrixWidth = matrix.width.coerceAtLeast(1)
    // Edges are floored and ceiled the same way as the non-sharp Compose path, and each rectangle
    // is at least 1 pixel on each side.
    val cellWidth = size.toDouble() / matrixWidth
    val graphics = image.createGraphics()
    try {
        graphics.stroke = java.awt.BasicStroke(0f)
        for (row in 0 until matrix.height) {
            for (column in 0 until matrix.width) {
                graphics.color = if (matrix.get(column, row)) foreground else background
                val startX = Math.floor(column * cellWidth).toInt()
                val startY = Math.floor(row * cellWidth).toInt()
                val endX = Math.ceil((column + 1) * cellWidth).toInt()
                val endY = Math.ceil((row + 1) * cellWidth).toInt()
                graphics.fillRect(padding + startX, padding + startY, (endX - startX).coerceAtLeast(1), (endY - startY).coerceAtLeast(1))
            }
        }
    } finally {
        graphics.dispose()
    }
}

/**
 * http and https URLs are read from a network stream, file: URIs are converted to a File, and
 * anything else is treated as a local path; any exception yields null, as does ImageIO.read for
 * formats it cannot decode.
 */
private fun nativeQRCodeReadImage(src: String): BufferedImage? {
    return try {
        when {
            src.startsWith("http://", ignoreCase = true) || src.startsWith("https://", ignoreCase = true) -> {
                java.net.URI(src).toURL().openStream().use(ImageIO::read)
            }
            src.startsWith("file:", ignoreCase = true) -> ImageIO.read(File(java.net.URI(src)))
            else -> ImageIO.read(File(src))
        }
    } catch (e: Throwable) {
        null
    }
}

private fun NativeQRCodeErrorCorrectionLevel.toZxingLevel(): ErrorCorrectionLevel = when (this) {
    NativeQRCodeErrorCorrectionLevel.L -> ErrorCorrectionLevel.L
    NativeQRCodeErrorCorrectionLevel.M -> ErrorCorrectionLevel.M
    NativeQRCodeErrorCorrectionLevel.Q -> ErrorCorrectionLevel.Q
    NativeQRCodeErrorCorrectionLevel.H -> ErrorCorrectionLevel.H
}

/**
 * Scales each 0..1 channel to 0..255 with rounding, alpha included, and clamps it to the valid
 * range; 0.5 becomes 128.
 */
private fun Color.toAwtColor(): java.awt.Color = java.awt.Color(
    red.times(255f).roundToInt().coerceIn(0, 255),
    green.times(255f).roundToInt().coerceIn(0, 255),
    blue.times(255f).roundToInt().coerceIn(0, 255),
    alpha.times(255f).roundToInt().coerceIn(0, 255),
)
