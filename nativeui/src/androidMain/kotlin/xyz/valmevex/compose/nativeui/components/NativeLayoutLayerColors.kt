/*
 * Groups the background, text and border colors of one layout layer.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

private data class NativeLayoutLayerColors(
    val background: Color,
    val text: Color,
    val border: Color,
)
