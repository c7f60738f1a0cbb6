/*
 * Immutable internal record of one shadow's bounds, radius, Int color and Skia mask filter.
 */
package xyz.valmevex.compose.nativeui.components

import org.jetbrains.skia.MaskFilter

internal data class NativeModalCachedShadowLayer(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val radius: Float,
    val color: Int,
    val maskFilter: MaskFilter,
)
