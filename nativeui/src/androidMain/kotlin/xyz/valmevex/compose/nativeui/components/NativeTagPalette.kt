/*
 * Bundles a tag's colours: interaction-state colours for background, text and the close icon with
 * its background, plus one fixed border colour.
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
