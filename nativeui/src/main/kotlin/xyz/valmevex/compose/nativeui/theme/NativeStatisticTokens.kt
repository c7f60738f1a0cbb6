/*
 * Holds the colors, text sizes, font weights and margins for styling a statistic's label, its
 * value, and the value's prefix and suffix.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Font weights are plain Int values rather than FontWeight objects.
 */
@Immutable
data class NativeStatisticTokens(
    val labelTextColor: Color,
    val valueTextColor: Color,
    val valuePrefixTextColor: Color,
    val valueSuffixTextColor: Color,
    val labelFontSize: TextUnit,
    val valueFontSize: TextUnit,
    val labelFontWeight: Int,
    val valueFontWeight: Int,
    val valueMarginTop: Dp,
    val prefixMarginEnd: Dp,
    val suffixMarginStart: Dp,
)
