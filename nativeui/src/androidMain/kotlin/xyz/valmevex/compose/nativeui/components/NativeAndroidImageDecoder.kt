/*
 * Loads an image from a web URL, an Android asset, a file or content URI, or a plain path, and
 * turns it into a Compose ImageBitmap. Bytes are read on the IO dispatcher, then decoding runs on
 * the Default dispatcher. Sources judged to be SVG are rendered by AndroidSVG into an ARGB bitmap
 * sized from the caller, the document or a default. Anything else goes to BitmapFactory. Every
 * failure along the way yields null rather than an exception.
 */
package xyz.valmevex.compose.nativeui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntSize
import com.caverock.androidsvg.SVG
import java.io.File
import java.net.URI
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun nativeAndroidLoadImageBitmap(
    src: String,
    rasterSize: IntSize? = null,
    defaultSvgSize: IntSize = IntSize(256, 256),
): ImageBitmap? {
    // A read failure or missing source ends here with null before any decoding work is scheduled.
    val bytes = nativeAndroidReadImageBytes(src) ?: return null
    return withContext(Dispatchers.Default) {
        if (nativeAndroidLooksSvg(src, bytes)) {
            nativeAndroidRenderSvg(
                bytes = bytes,
                rasterSize = rasterSize,
                defaultSize = defaultSvgSize,
            )
        } else {
            runCatching {
                // BitmapFactory returns null for bytes it cannot decode, and thrown errors are
                // also turned into null.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }.getOrNull()
        }
    }
}

internal suspend fun nativeAndroidReadImageBytes(src: String): ByteArray? =
    withContext(Dispatchers.IO) {
        runCatching {
            when {
                // Remote URLs are fetched with a blocking read, which is why this whole block runs
                // on the IO dispatcher.
                src.startsWith("http://", ignoreCase = true) || src.startsWith("https://", ignoreCase = true) ->
                    URI(src).toURL().readBytes()
                // This must come before the generic "file:" branch, since asset URLs share that
                // prefix.
                src.startsWith("file:///android_asset/", ignoreCase = true) ->
                    nativeAndroidImageReadAsset(src.substringAfter("file:///android_asset/"))
                src.startsWith("file:", ignoreCase = true) ->
                    File(URI(src)).readBytes()
                src.startsWith("content:", ignoreCase = true) -> {
                    // The upload resolver is preferred; if neither resolver is available the
                    // result is null.
                    val contentResolver = nativeAndroidUploadContentResolver()
                        ?: nativeAndroidImageContentResolver()
                    contentResolver?.openInputStream(Uri.parse(src))?.use { it.readBytes() }
                }
                else -> {
                    // A missing path or a directory gives null instead of throwing.
                    val file = File(src)
                    if (file.exists() && file.isFile) file.readBytes() else null
                }
            }
        }.getOrNull()
    }

private fun nativeAndroidLooksSvg(src: String, bytes: ByteArray): Boolean {
    // Query and fragment are dropped first, so "icon.SVG?v=2" normalizes to "icon.svg".
    val normalizedSrc = src.substringBefore('?').substringBefore('#').lowercase()
    if (normalizedSrc.endsWith(".svg")) {
        return true
    }
    // Only the first SvgSniffWindowBytes bytes are decoded, so "<svg" after an XML prolog or
    // comment is still found within that window.
    val header = bytes.decodeToString(endIndex = minOf(bytes.size, SvgSniffWindowBytes)).trimStart()
    return header.startsWith("<svg", ignoreCase = true) || header.contains("<svg", ignoreCase = true)
}

private fun nativeAndroidRenderSvg(
    bytes: ByteArray,
    rasterSize: IntSize?,
    defaultSize: IntSize,
): ImageBitmap? =
    runCatching {
        val svg = SVG.getFromInputStream(bytes.inputStream())
        val outputSize = nativeAndroidResolveSvgRasterSize(svg, rasterSize, defaultSize)
        val bitmap = Bitmap.createBitmap(
            outputSize.width,
            outputSize.height,
            Bitmap.Config.ARGB_8888,
        )
        // The SVG is scaled to fill the whole bitmap rectangle.
        Canvas(bitmap).also { canvas ->
            svg.renderToCanvas(
                canvas,
                RectF(0f, 0f, outputSize.width.toFloat(), outputSize.height.toFloat()),
            )
        }
        bitmap.asImageBitmap()
    }.getOrNull()

private fun nativeAndroidResolveSvgRasterSize(
    svg: SVG,
    rasterSize: IntSize?,
    defaultSize: IntSize,
): IntSize {
    val explicitWidth = rasterSize?.width?.takeIf { it > 0 }
    val explicitHeight = rasterSize?.height?.takeIf { it > 0 }
    // An explicit size is used only when both sides are positive; otherwise document metadata
    // decides.
    if (explicitWidth != null && explicitHeight != null) {
        return IntSize(
            width = explicitWidth.coerceIn(1, SvgMaxRasterDimension),
            height = explicitHeight.coerceIn(1, SvgMaxRasterDimension),
        )
    }

    val viewBox = svg.documentViewBox
    val viewBoxWidth = viewBox?.width()?.takeIf { it.isFinite() && it > 0f }
    val viewBoxHeight = viewBox?.height()?.takeIf { it.isFinite() && it > 0f }
    // The view box aspect ratio fills in a missing side, e.g. a 200 by 100 view box gives 2.
    val viewBoxRatio = if (viewBoxWidth != null && viewBoxHeight != null) {
        viewBoxWidth / viewBoxHeight
    } else {
        null
    }

    val documentWidth = svg.documentWidth.takeIf { it.isFinite() && it > 0f }
    val documentHeight = svg.documentHeight.takeIf { it.isFinite() && it > 0f }

    val rawWidth = when {
        documentWidth != null -> documentWidth
        // With height 50 and ratio 2, the width becomes 100.
        documentHeight != null && viewBoxRatio != null -> documentHeight * viewBoxRatio
        viewBoxWidth != null -> viewBoxWidth
        else -> defaultSize.width.toFloat()
    }

    val rawHeight = when {
        documentHeight != null -> documentHeight
        // With width 100 and ratio 2, the height becomes 50.
        documentWidth != null && viewBoxRatio != null -> documentWidth / viewBoxRatio
        viewBoxHeight != null -> viewBoxHeight
        else -> defaultSize.height.toFloat()
    }

    // Rounding then clamping keeps each side between 1 and 4096, so 0.3 becomes 1 and 5000 becomes
    // 4096.
    return IntSize(
        width = rawWidth.roundToInt().coerceIn(1, SvgMaxRasterDimension),
        height = rawHeight.roundToInt().coerceIn(1, SvgMaxRasterDimension),
    )
}

private const val SvgSniffWindowBytes = 256
private const val SvgMaxRasterDimension = 4096
