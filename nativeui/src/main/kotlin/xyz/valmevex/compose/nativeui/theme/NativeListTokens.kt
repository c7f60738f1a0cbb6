package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * @property textColor 列表文字颜色。
 * @property color 列表颜色。
 * @property colorHover 悬浮颜色。
 * @property borderColor 列表边框颜色。
 * @property borderRadius 列表边框圆角。
 * @property fontSize 列表字号。
 * @property itemPaddingVertical 列表选项上下内边距。
 * @property itemPaddingHorizontal 列表选项左右内边距。
 * @property headerFooterPaddingVertical 列表头尾上下内边距。
 * @property prefixMarginEnd 列表选项前缀末端外边距。
 * @property suffixMarginStart 列表选项后缀起始外边距。
 * @property dividerWidth 列表分割线宽/粗。
 */
@Immutable
data class NativeListTokens(
    val textColor: Color,
    val color: Color,
    val colorHover: Color,
    val borderColor: Color,
    val borderRadius: Dp,
    val fontSize: TextUnit,
    val itemPaddingVertical: Dp,
    val itemPaddingHorizontal: Dp,
    val headerFooterPaddingVertical: Dp,
    val prefixMarginEnd: Dp,
    val suffixMarginStart: Dp,
    val dividerWidth: Dp,
)
