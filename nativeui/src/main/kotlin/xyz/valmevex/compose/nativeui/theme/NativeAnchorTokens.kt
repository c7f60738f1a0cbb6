/*
 * Bundles the colors, text metrics and dimensions for styling anchor links, their rail and the
 * surrounding block, with separate link text colors for the hover, pressed and active states.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
data class NativeAnchorTokens(
    val railColor: Color,
    val railColorActive: Color,
    val linkColor: Color,
    val linkTextColor: Color,
    val linkTextColorHover: Color,
    val linkTextColorPressed: Color,
    val linkTextColorActive: Color,
    val linkFontSize: TextUnit,
    val linkLineHeightRatio: Float,
    val linkPaddingStart: Dp,
    val titlePaddingEnd: Dp,
    val railWidth: Dp,
    val linkBorderRadius: Dp,
    val blockPaddingHorizontal: Dp,
    val blockPaddingVertical: Dp,
    val blockItemGap: Dp,
    val nestedItemGap: Dp,
    val activeBackgroundRadius: Dp,
)
