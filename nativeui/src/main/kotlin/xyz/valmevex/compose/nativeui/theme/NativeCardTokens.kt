/*
 * Holds every color a card draws with, grouped into one value that can be passed and compared as a
 * whole.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeCardTokens(
    val color: Color,
    val colorEmbedded: Color,
    val colorTarget: Color,
    val textColor: Color,
    val titleTextColor: Color,
    val borderColor: Color,
    val actionColor: Color,
    val boxShadow: Color,
    val closeIconColor: Color,
    val closeIconColorHover: Color,
    val closeIconColorPressed: Color,
    val closeColorHover: Color,
    val closeColorPressed: Color
)
