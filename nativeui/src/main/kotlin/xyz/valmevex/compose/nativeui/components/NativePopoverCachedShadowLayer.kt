/*
 * Groups the bounds, radius, color int and Skia mask filter of one popover shadow layer so it can
 * be kept and reused.
 */
package xyz.valmevex.compose.nativeui.components

import org.jetbrains.skia.MaskFilter

internal data class NativePopoverCachedShadowLayer(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val radius: Float,
    val color: Int,
    val maskFilter: MaskFilter
)
