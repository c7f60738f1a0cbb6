/*
 * Holds a load outcome: an optional bitmap plus two failure flags, both defaulting to false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.ImageBitmap

public data class NativeImageLoadResult(
    val bitmap: ImageBitmap?,
    val failed: Boolean = false,
    val sourceFailed: Boolean = false,
)
