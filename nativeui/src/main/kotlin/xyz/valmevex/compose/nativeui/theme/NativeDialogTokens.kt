/*
 * Holds the colors for a dialog: backdrop mask, panel fill, border and shadow, and close-button
 * states.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeDialogTokens(
    val mask: Color,
    val panelBackground: Color,
    val panelBorder: Color,
    val panelShadow: Color,
    val closeBackgroundHover: Color,
    val closeBorderHover: Color,
    val closeIcon: Color,
    val closeIconHover: Color,
)
