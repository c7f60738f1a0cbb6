package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * 结果组件设计令牌
 */
@Immutable
data class NativeResultTokens(
    // 文字颜色
    val textColor: Color,
    val titleTextColor: Color,
    val titleFontWeight: Int,
    val lineHeight: TextUnit,

    // 图标颜色
    val iconColorInfo: Color,
    val iconColorSuccess: Color,
    val iconColorWarning: Color,
    val iconColorError: Color,

    // 标题字体大小（按尺寸）
    val titleFontSizeSmall: TextUnit,
    val titleFontSizeMedium: TextUnit,
    val titleFontSizeLarge: TextUnit,
    val titleFontSizeHuge: TextUnit,

    // 描述文字字体大小（按尺寸）
    val fontSizeSmall: TextUnit,
    val fontSizeMedium: TextUnit,
    val fontSizeLarge: TextUnit,
    val fontSizeHuge: TextUnit,

    // 图标尺寸
    val iconSizeSmall: Dp,
    val iconSizeMedium: Dp,
    val iconSizeLarge: Dp,
    val iconSizeHuge: Dp,

    // 间距
    val titleMarginTop: Dp,
    val descriptionMarginTop: Dp,
    val contentMarginTop: Dp,
    val footerMarginTop: Dp
)
