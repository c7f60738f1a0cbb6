/*
 * Passes source and raster size unchanged to nativeImageLoadBitmap, the same delegation
 * loadNativeImageBitmap makes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntSize

private suspend fun loadFallbackNativeImageBitmap(
    src: String,
    rasterSize: IntSize,
): ImageBitmap? = nativeImageLoadBitmap(src, rasterSize)
