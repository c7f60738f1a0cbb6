package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Descriptions（描述列表）组件设计令牌。
 *
 * @property titleTextColor 标题文字颜色。
 * @property thTextColor / tdTextColor 表头与值单元格文字颜色。
 * @property thColor / tdColor / borderColor 表头与值单元格背景及边框颜色。
 * @property borderRadius 边框圆角。
 * @property fontSizeSmall / Medium / Large 各 size 的文字大小。
 * @property titleFontSize 标题文字大小。
 * @property lineHeight 行高。
 */
@Immutable
public data class NativeDescriptionsTokens(
    val titleTextColor: Color,
    val thTextColor: Color,
    val tdTextColor: Color,
    val thColor: Color,
    val tdColor: Color,
    val borderColor: Color,
    val borderRadius: Dp,
    // 表头字重（普通 / 有边框模式）
    val thFontWeight: Int,
    val borderedThFontWeight: Int,
    val fontSizeSmall: TextUnit,
    val fontSizeMedium: TextUnit,
    val fontSizeLarge: TextUnit,
    val titleFontSize: TextUnit,
    val lineHeight: TextUnit,
    val headerMarginBottom: Dp,
    val separatorMarginStart: Dp,
    val separatorMarginEnd: Dp,
    val inlineLabelMarginEnd: Dp,
    // 通用 padding（Small / Medium / Large）
    val paddingSmall: Dp,
    val paddingMedium: Dp,
    val paddingLarge: Dp,
    val contentPaddingBottomSmall: Dp,
    val contentPaddingBottomMedium: Dp,
    val contentPaddingBottomLarge: Dp,
    // 单元格 padding（有边框模式）
    val borderedPaddingVerticalSmall: Dp,
    val borderedPaddingHorizontalSmall: Dp,
    val borderedPaddingVerticalMedium: Dp,
    val borderedPaddingHorizontalMedium: Dp,
    val borderedPaddingVerticalLarge: Dp,
    val borderedPaddingHorizontalLarge: Dp,
    // 分割线/边框
    val borderWidth: Dp,
)
