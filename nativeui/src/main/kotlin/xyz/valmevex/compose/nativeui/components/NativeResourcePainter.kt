/*
 * Turns a resource path into a painter, using a cached bitmap at once or loading, caching and
 * publishing it asynchronously, and returning null until a bitmap exists.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import xyz.valmevex.compose.nativeui.generated.resources.Res

/**
 * 加载 Compose Resources 图片并返回对应的 [BitmapPainter]。
 *
 * 优先使用 [NativeResourceBitmapCache] 中的 bitmap；未命中时异步加载并写入缓存，加载完成前返回 null。
 */
@Composable
internal fun rememberNativeResourcePainter(resourcePath: String): Painter? {
    // Keyed on the path, so a new path re-reads the cache instead of keeping the old bitmap.
    val bitmapState = remember(resourcePath) {
        mutableStateOf(NativeResourceBitmapCache.get(resourcePath))
    }
    LaunchedEffect(resourcePath) {
        // On a cache hit nothing loads; a failed load leaves the state null, so null keeps being
        // returned.
        if (bitmapState.value == null) {
            val uri = Res.getUri(resourcePath)
            val pixelBitmap = nativeImageLoadBitmap(uri, null)
            if (pixelBitmap != null) {
                NativeResourceBitmapCache.put(resourcePath, pixelBitmap)
                bitmapState.value = pixelBitmap
            }
        }
    }
    val pixelBitmap = bitmapState.value ?: return null
    // The painter is rebuilt only when the bitmap instance changes.
    return remember(pixelBitmap) { BitmapPainter(pixelBitmap) }
}
