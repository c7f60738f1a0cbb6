package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Pagination component design tokens.
 */
@Immutable
data class NativePaginationTokens(
    // Item colors
    val itemTextColor: Color,
    val itemTextColorHover: Color,
    val itemTextColorPressed: Color,
    val itemTextColorActive: Color,
    val itemTextColorDisabled: Color,
    val itemColor: Color,
    val itemColorHover: Color,
    val itemColorPressed: Color,
    val itemColorActive: Color,
    val itemColorActiveHover: Color,
    val itemColorDisabled: Color,
    val itemBorderColor: Color,
    val itemBorderColorHover: Color,
    val itemBorderColorPressed: Color,
    val itemBorderColorActive: Color,
    val itemBorderColorDisabled: Color,
    // Button colors
    val buttonIconColor: Color,
    val buttonIconColorHover: Color,
    val buttonIconColorPressed: Color,
    val buttonColor: Color,
    val buttonColorHover: Color,
    val buttonColorPressed: Color,
    val buttonBorderColor: Color,
    val buttonBorderColorHover: Color,
    val buttonBorderColorPressed: Color,
    // Sizing
    val itemBorderRadius: Dp,
    val itemSizeSmall: Dp,
    val itemSizeMedium: Dp,
    val itemSizeLarge: Dp,
    val itemFontSizeSmall: TextUnit,
    val itemFontSizeMedium: TextUnit,
    val itemFontSizeLarge: TextUnit,
    val itemPaddingHorizontal: Dp,
    val itemMargin: Dp,
    val buttonIconSizeSmall: Dp,
    val buttonIconSizeMedium: Dp,
    val buttonIconSizeLarge: Dp,
    val inputWidth: Dp,
    val selectWidth: Dp,
    // Jumper
    val jumperTextColor: Color,
    val jumperTextColorDisabled: Color,
)
