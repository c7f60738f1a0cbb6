/*
 * Keeps a drawer shadow's bounds, radius, colour and Skia mask filter together for reuse.
 */
package xyz.valmevex.compose.nativeui.components

import org.jetbrains.skia.MaskFilter

internal data class NativeDrawerCachedShadowLayer(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val radius: Float,
    val color: Int,
    val maskFilter: MaskFilter,
)
