/*
 * Groups back-to-top button styling: colors, size, corner radius, icon and font sizes, and shadow
 * blur and colors.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Icon and shadow colors have hover and pressed variants, while shadow blur has only a hover
 * variant.
 */
@Immutable
data class NativeBackTopTokens(
    val color: Color,
    val textColor: Color,
    val iconColor: Color,
    val iconColorHover: Color,
    val iconColorPressed: Color,
    val width: Dp,
    val height: Dp,
    val borderRadius: Dp,
    val iconSize: Dp,
    val fontSize: TextUnit,
    val shadowBlur: Dp,
    val shadowBlurHover: Dp,
    val shadowColor: Color,
    val shadowColorHover: Color,
    val shadowColorPressed: Color,
)
