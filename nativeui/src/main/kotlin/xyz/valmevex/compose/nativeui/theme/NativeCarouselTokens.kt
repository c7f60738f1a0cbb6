/*
 * Groups the colors and Dp sizes for carousel dots and arrows into one value, with separate fields
 * for active, focus and hover states.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Immutable
data class NativeCarouselTokens(
    val dotColor: Color,
    val dotColorActive: Color,
    val dotColorFocus: Color,
    val dotSize: Dp,
    val dotLineWidth: Dp,
    val dotLineWidthActive: Dp,
    val arrowColor: Color,
    val arrowBackground: Color,
    val arrowBackgroundHover: Color,
    val arrowSize: Dp,
    val arrowIconSize: Dp,
    val arrowBorderRadius: Dp
)
