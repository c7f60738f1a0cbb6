/*
 * Loads a bitmap for a source at a raster size by passing both straight to nativeImageLoadBitmap.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntSize

private suspend fun loadNativeImageBitmap(
    src: String,
    rasterSize: IntSize,
): ImageBitmap? = nativeImageLoadBitmap(src, rasterSize)
