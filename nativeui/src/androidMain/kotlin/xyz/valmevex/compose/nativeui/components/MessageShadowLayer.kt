/*
 * Holds one shadow layer's spread, vertical offset and opacity as immutable values.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class MessageShadowLayer(
    val expand: Dp,
    val offsetY: Dp,
    val alpha: Float,
)
