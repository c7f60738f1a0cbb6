/*
 * Bundles a tag's colors; only the border is one fixed Color, while the four other parts each take
 * NativeInteractionColors.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color
import xyz.valmevex.compose.nativeui.theme.NativeInteractionColors

private data class NativeTagPalette(
    val background: NativeInteractionColors,
    val border: Color,
    val text: NativeInteractionColors,
    val closeIcon: NativeInteractionColors,
    val closeBackground: NativeInteractionColors,
)
