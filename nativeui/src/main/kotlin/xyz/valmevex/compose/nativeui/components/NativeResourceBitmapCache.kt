package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.ImageBitmap

/**
 * 原生资源位图缓存。
 *
 * 缓存生命周期绑定应用进程，相同资源在不同视图实例复用同一份位图。
 *
 * @constructor 创建原生资源位图缓存。
 */
internal object NativeResourceBitmapCache {
    /**
     * Keyed by resource path. Nothing removes entries, and a repeated put for the same path
     * replaces the stored bitmap.
     */
    private val bitmaps = mutableMapOf<String, ImageBitmap>()

    /**
     * 按资源路径获取位图。
     *
     * @param path 资源路径。
     * @return 已缓存的位图。
     */
    fun get(path: String): ImageBitmap? = bitmaps[path]

    /**
     * 缓存资源位图。
     *
     * @param path 资源路径。
     * @param bitmap 解码后的位图。
     */
    fun put(path: String, bitmap: ImageBitmap) {
        bitmaps[path] = bitmap
    }
}
