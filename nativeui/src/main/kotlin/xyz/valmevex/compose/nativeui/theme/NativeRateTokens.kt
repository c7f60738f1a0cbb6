/*
 * Holds the colors for rating items, plain and active, plus one Dp size each for small, medium and
 * large.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Immutable
data class NativeRateTokens(
    val itemColor: Color,
    val itemColorActive: Color,
    val itemSizeSmall: Dp,
    val itemSizeMedium: Dp,
    val itemSizeLarge: Dp,
)
