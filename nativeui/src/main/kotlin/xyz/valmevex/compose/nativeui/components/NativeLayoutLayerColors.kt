/*
 * Bundles a background, text and border color into one comparable value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

internal data class NativeLayoutLayerColors(
    val background: Color,
    val text: Color,
    val border: Color
)
