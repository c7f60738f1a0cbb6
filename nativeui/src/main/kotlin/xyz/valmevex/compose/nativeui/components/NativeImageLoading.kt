/*
 * Loads an image from a source string into a Compose bitmap, trying an optional fallback source if
 * the first one fails. rememberNativeImage runs the load in a LaunchedEffect on the IO dispatcher
 * and publishes a NativeImageLoadResult. It also calls the newest onLoad and onError callbacks.
 * nativeImageLoadBitmap reads the bytes and sends SVG content to a Skia SVGDOM renderer sized by
 * the requested raster size; everything else is decoded with Image.makeFromEncoded. A separate
 * helper tests whether a rectangle overlaps a viewport.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image
import org.jetbrains.skia.Surface
import org.jetbrains.skia.svg.SVGDOM
import org.jetbrains.skia.svg.SVGLength
import org.jetbrains.skia.svg.SVGLengthUnit

/**
 * Caps each side of a requested SVG raster size in pixels; the intrinsic size used when no raster
 * size is given is not capped.
 */
private const val NATIVE_IMAGE_SVG_MAX_RASTER_SIZE = 4096

internal fun nativeImageBoundsIntersect(bounds: Rect, viewport: Rect): Boolean {
    // A rect with zero or negative width or height never counts as intersecting, even when it lies
    // inside the viewport.
    if (bounds.width <= 0f || bounds.height <= 0f || viewport.width <= 0f || viewport.height <= 0f) {
        return false
    }
    // The comparisons are strict, so rects that only touch at an edge (bounds.right ==
    // viewport.left) do not intersect.
    return bounds.right > viewport.left &&
        bounds.left < viewport.right &&
        bounds.bottom > viewport.top &&
        bounds.top < viewport.bottom
}

@Composable
internal fun rememberNativeImage(
    src: String?,
    fallbackSrc: String?,
    onLoad: (() -> Unit)?,
    onError: (() -> Unit)?,
    enabled: Boolean = true,
    rasterSize: IntSize? = null,
): NativeImageLoadResult {
    // The state is reset whenever a source or the raster size changes, so an old bitmap is not
    // returned while the new load runs.
    val state = remember(src, fallbackSrc, rasterSize) {
        mutableStateOf(NativeImageLoadResult(null, false))
    }
    // The effect reads the callbacks through updated state, so it calls the newest lambdas without
    // restarting when they change.
    val latestOnLoad = rememberUpdatedState(onLoad)
    val latestOnError = rememberUpdatedState(onError)
    LaunchedEffect(src, fallbackSrc, enabled, rasterSize) {
        if (!enabled) {
            state.value = NativeImageLoadResult(null, false)
            return@LaunchedEffect
        }
        val primary = src
        // A null or blank primary source is reported as an error without trying the fallback.
        if (primary.isNullOrBlank()) {
            state.value = NativeImageLoadResult(null, true)
            latestOnError.value?.invoke()
            return@LaunchedEffect
        }
        val bitmap = withContext(Dispatchers.IO) { nativeImageLoadBitmap(primary, rasterSize) }
        if (bitmap != null) {
            state.value = NativeImageLoadResult(bitmap)
            latestOnLoad.value?.invoke()
            return@LaunchedEffect
        }
        // The fallback is tried only after the primary load returns null; a null fallbackSrc skips
        // straight to the error result.
        val fallbackBitmap = fallbackSrc?.let { withContext(Dispatchers.IO) { nativeImageLoadBitmap(it, rasterSize) } }
        if (fallbackBitmap != null) {
            // The primary source failed, so report the error before reporting the fallback load.
            state.value = NativeImageLoadResult(fallbackBitmap, sourceFailed = true)
            latestOnError.value?.invoke()
            latestOnLoad.value?.invoke()
            return@LaunchedEffect
        }
        state.value = NativeImageLoadResult(null, true)
        latestOnError.value?.invoke()
    }
    return state.value
}

internal fun nativeImageLoadBitmap(src: String, rasterSize: IntSize? = null): ImageBitmap? {
    // Unreadable sources yield null, and decode failures are caught by runCatching, so callers see
    // failure only as null.
    val bytes = nativeImageReadBytes(src) ?: return null
    if (nativeImageLooksSvg(src, bytes)) {
        return nativeImageRenderSvg(bytes, rasterSize)
    }
    return runCatching { Image.makeFromEncoded(bytes).toComposeImageBitmap() }.getOrNull()
}

private fun nativeImageLooksSvg(src: String, bytes: ByteArray): Boolean {
    // The query and fragment are stripped before the extension check, so "a.SVG?v=2#top" becomes
    // "a.svg".
    val normalizedSrc = src.substringBefore('?').substringBefore('#').lowercase()
    if (normalizedSrc.endsWith(".svg")) return true
    // Only the first 256 bytes are sniffed, so an <svg tag after a longer prolog is not detected
    // this way.
    val header = bytes.decodeToString(endIndex = minOf(bytes.size, 256))
        .trimStart()
    return header.startsWith("<svg", ignoreCase = true) || header.contains("<svg", ignoreCase = true)
}

private fun nativeImageRenderSvg(bytes: ByteArray, rasterSize: IntSize? = null): ImageBitmap? {
    return runCatching {
        val intrinsic = nativeImageReadSvgSize(bytes)
        val raster = nativeImageResolveSvgRasterSize(intrinsic, rasterSize)
        val surface = Surface.makeRasterN32Premul(raster.width, raster.height)
        try {
            val data = Data.makeFromBytes(bytes)
            val dom = SVGDOM(data)
            try {
                dom.root?.let { root ->
                    root.width = SVGLength(raster.width.toFloat(), SVGLengthUnit.PX)
                    root.height = SVGLength(raster.height.toFloat(), SVGLengthUnit.PX)
                    // An existing viewBox is kept so the content scales to the raster size. Without one,
                    // the intrinsic size becomes the viewBox, so the content still fills the raster.
                    if (root.viewBox == null) {
                        root.viewBox = org.jetbrains.skia.Rect.makeXYWH(0f, 0f, intrinsic.width.toFloat(), intrinsic.height.toFloat())
                    }
                }
                dom.render(surface.canvas)
                // The snapshot is closed by use once the Compose bitmap is made, and the surface
                // is closed afterwards in the outer finally.
                surface.makeImageSnapshot().use { it.toComposeImageBitmap() }
            } finally {
                dom.close()
                data.close()
            }
        } finally {
            surface.close()
        }
    }.getOrNull()
}

private fun nativeImageResolveSvgRasterSize(intrinsicSize: NativeImageSvgSize, rasterSize: IntSize?): NativeImageSvgSize {
    val width = rasterSize?.width?.takeIf { it > 0 }
    val height = rasterSize?.height?.takeIf { it > 0 }
    // Both sides must be positive to override, so IntSize(0, 300) keeps the intrinsic size.
    if (width == null || height == null) return intrinsicSize
    // Each side is clamped on its own, so 5000x200 becomes 4096x200 and the aspect ratio can
    // change.
    return NativeImageSvgSize(width.coerceIn(1, NATIVE_IMAGE_SVG_MAX_RASTER_SIZE), height.coerceIn(1, NATIVE_IMAGE_SVG_MAX_RASTER_SIZE))
}
