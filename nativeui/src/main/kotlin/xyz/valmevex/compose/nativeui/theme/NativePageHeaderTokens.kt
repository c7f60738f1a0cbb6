/*
 * Groups the colors, text sizes and spacing a page header takes from the theme, covering body
 * text, title, subtitle and the back control's hover and pressed states.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * titleFontWeight stays a plain Int and lineHeightRatio a unitless Float, unlike the typed
 * TextUnit and Dp fields.
 */
@Immutable
data class NativePageHeaderTokens(
    // Colors
    val textColor: Color,
    val titleTextColor: Color,
    val subtitleTextColor: Color,
    val backColor: Color,
    val backColorHover: Color,
    val backColorPressed: Color,

    // Typography
    val fontSize: TextUnit,
    val titleFontSize: TextUnit,
    val subtitleFontSize: TextUnit,
    val backFontSize: TextUnit,
    val titleFontWeight: Int,
    val lineHeightRatio: Float,

    // Spacing and sizes
    val backSize: Dp,
    val headerMarginBottom: Dp,
    val sectionMarginTop: Dp,
    val backMarginEnd: Dp,
    val avatarMarginEnd: Dp,
    val titleMarginEnd: Dp,
)
