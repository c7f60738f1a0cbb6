/*
 * Renders SVG icon resources into Compose painters on Android. The painter starts as null; a
 * background job fetches the bytes, swaps "currentColor" for the tint's hex value, parses them
 * with AndroidSVG and draws them into an ARGB bitmap. Any failure leaves the painter null. The
 * install-root hook does nothing, and manifest reads always return an empty list.
 */
package xyz.valmevex.compose.nativexicons

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.IntSize
import com.caverock.androidsvg.SVG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public fun nativeXIconsConfigureInstallRoot(root: Any?) {}

public fun nativeXIconsManifestCacheKey(path: String): String = "android:$path"

public fun nativeXIconsReadManifestLines(path: String): List<String> = emptyList()

@Composable
public fun rememberNativeXIconPainter(resourcePath: String, tint: Color = Color.Black): Painter? {
    // The state is keyed on both path and tint, so changing either resets the painter to null
    // until the new effect finishes.
    var painter by remember(resourcePath, tint) { mutableStateOf<Painter?>(null) }
    LaunchedEffect(resourcePath, tint) {
        painter = withContext(Dispatchers.Default) {
            // If no bytes come back, the painter stays null.
            val bytes = NativeXIconsAndroidBundle.bytes(resourcePath) ?: return@withContext null
            nativeXIconsAndroidSvgPainter(bytes, tint)
        }
    }
    return painter
}

private fun nativeXIconsAndroidSvgPainter(bytes: ByteArray, tint: Color): Painter? {
    // runCatching turns parse and bitmap errors into a null result.
    return runCatching {
        // Icons use "currentColor" for their fill, so substitute the requested tint before parsing.
        val svg = bytes.decodeToString().replace("currentColor", tint.toSvgColor())
        val document = SVG.getFromString(svg)
        val size = document.nativeXIconsAndroidResolveSize()
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The hex color carries no alpha, so alpha is applied through a layer instead; for
        // example, alpha 0.5 gives 127.
        if (tint.alpha < 1f) canvas.saveLayerAlpha(null, (tint.alpha * 255).toInt())
        document.renderToCanvas(canvas, RectF(0f, 0f, size.width.toFloat(), size.height.toFloat()))
        if (tint.alpha < 1f) canvas.restore()
        BitmapPainter(bitmap.asImageBitmap())
    }.getOrNull()
}

// Prefers the document size, then the view box, then 128; the result is clamped to 1..512 pixels.
private fun SVG.nativeXIconsAndroidResolveSize(): IntSize {
    val viewBox = getDocumentViewBox()
    // Width and height fall back independently; for example, a width of 0 with a 24-wide view box
    // gives 24.
    val width = getDocumentWidth().takeIf { it > 0f && it.isFinite() }
        ?: viewBox?.width()?.takeIf { it > 0f && it.isFinite() }
        ?: 128f
    val height = getDocumentHeight().takeIf { it > 0f && it.isFinite() }
        ?: viewBox?.height()?.takeIf { it > 0f && it.isFinite() }
        ?: 128f
    return IntSize(
        width = width.toInt().coerceIn(1, 512),
        height = height.toInt().coerceIn(1, 512),
    )
}

private fun Color.toSvgColor(): String {
    // Each channel maps from 0..1 to 0..255, so 1.0 gives "ff".
    val red = (this.red * 255).toInt().coerceIn(0, 255)
    val green = (this.green * 255).toInt().coerceIn(0, 255)
    val blue = (this.blue * 255).toInt().coerceIn(0, 255)
    return "#%02x%02x%02x".format(red, green, blue)
}
