/*
 * Holds one complete set of style values for a floating button: normal and primary background and
 * text colors, group colors, corner radius, typography, size and spacing, and shadows for each
 * interaction state.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
data class NativeFloatButtonTokens(
    // Background colors
    val color: Color,
    val colorHover: Color,
    val colorPressed: Color,
    val colorPrimary: Color,
    val colorPrimaryHover: Color,
    val colorPrimaryPressed: Color,

    // Text colors
    val textColor: Color,
    val textColorPrimary: Color,

    // Group colors
    val groupColor: Color,
    val groupButtonBorderColor: Color,

    // Corner radius
    val borderRadiusSquare: Dp,

    // Typography
    val fontSize: TextUnit,
    val descriptionFontSize: TextUnit,
    val descriptionLineHeight: TextUnit,

    // Geometry tokens
    val width: Dp,
    val height: Dp,
    val bodyPaddingHorizontal: Dp,
    val bodyPaddingVertical: Dp,
    val bodyGap: Dp,
    val menuGap: Dp,
    val menuHiddenOffset: Dp,

    // Shadows
    val shadowElevation: Dp,
    val shadowElevationHover: Dp,
    val shadowColor: Color,
    val shadowColorHover: Color,
    val shadowColorPressed: Color,
)
