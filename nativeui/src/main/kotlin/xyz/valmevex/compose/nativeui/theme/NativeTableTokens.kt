/*
 * Groups the colors, corner radius, header font weight, three font sizes, line height and header
 * and cell paddings that style a native table into one immutable value.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Font sizes and paddings come as separate small, medium and large fields, one set per table size.
 */
@Immutable
data class NativeTableTokens(
    val borderColor: Color,
    val borderRadius: Dp,
    // 单元格
    val tdColor: Color,
    val tdColorStriped: Color,
    val tdTextColor: Color,
    // 表头
    val thColor: Color,
    val thTextColor: Color,
    val thFontWeight: Int,
    // 字号
    val fontSizeSmall: TextUnit,
    val fontSizeMedium: TextUnit,
    val fontSizeLarge: TextUnit,
    val lineHeight: TextUnit,
    // 表头内边距
    val thPaddingSmall: Dp,
    val thPaddingMedium: Dp,
    val thPaddingLarge: Dp,
    // 单元格内边距
    val tdPaddingSmall: Dp,
    val tdPaddingMedium: Dp,
    val tdPaddingLarge: Dp,
)
