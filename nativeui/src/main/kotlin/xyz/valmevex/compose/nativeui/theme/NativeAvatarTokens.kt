/*
 * Bundles avatar styling values into one record: surface, text and border colors, border and
 * corner sizes, font size, heights and group spacing.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
data class NativeAvatarTokens(
    val color: Color,
    val colorModal: Color,
    val colorPopover: Color,
    val textColor: Color,
    val borderColor: Color,
    val borderWidth: Dp,
    val borderRadius: Dp,
    val fontSize: TextUnit,
    val heightSmall: Dp,
    val heightMedium: Dp,
    val heightLarge: Dp,
    val groupGap: Dp,
)
