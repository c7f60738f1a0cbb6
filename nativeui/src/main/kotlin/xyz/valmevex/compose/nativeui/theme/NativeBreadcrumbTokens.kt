package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * 面包屑组件tokens
 */
@Immutable
data class NativeBreadcrumbTokens(
    // 面包屑项颜色
    val itemTextColor: Color,
    val itemTextColorHover: Color,

    val itemTextColorPressed: Color,       // 按压状态文字颜色
    val itemTextColorActive: Color,
    // 分隔符颜色
    val separatorColor: Color,

    // 悬停/按下背景色
    val itemColorHover: Color,
    val itemColorPressed: Color,

    // 面包屑项尺寸
    val fontSize: TextUnit,
    val fontWeightActive: Int,
    val itemLineHeightRatio: Float,        // 行高比例
    val itemBorderRadius: Dp,
    val itemPadding: Dp,

    // 间距尺寸
    val separatorMarginHorizontal: Dp,
    val iconSize: Dp,

)
