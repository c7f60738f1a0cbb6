package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * One shadow layer for NativePopover.
 */
internal data class NativePopoverShadowLayer(
    val offsetY: Dp,
    val blurRadius: Dp,
    val spread: Dp,
    val alphaFactor: Float,
)
