package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * NativeCollapse 组件的设计令牌
 *
 * @property textColor 内容文字颜色
 * @property dividerColor 分隔线颜色
 * @property titleTextColor 标题文字颜色
 * @property titleTextColorDisabled 禁用状态标题文字颜色
 * @property arrowColor 箭头图标颜色
 * @property arrowColorDisabled 禁用状态箭头图标颜色
 * @property fontSize 字体大小
 * @property titleFontSize 标题字体大小
 * @property titleFontWeight 标题字重
 * @property itemMarginTop 相邻 item 上边距
 * @property titlePaddingTop 标题内边距上间距
 * @property contentPaddingTop 内容区域内边距上间距
 * @property nestedIndent 嵌套层级缩进
 * @property arrowSize 箭头图标尺寸
 * @property arrowGap 箭头与文本的间距
 */
@Immutable
data class NativeCollapseTokens(
    val textColor: Color,
    val dividerColor: Color,
    val titleTextColor: Color,
    val titleTextColorDisabled: Color,
    val arrowColor: Color,
    val arrowColorDisabled: Color,
    val fontSize: TextUnit,
    val titleFontSize: TextUnit,
    val titleFontWeight: Int,
    val itemMarginTop: Dp,
    val titlePaddingTop: Dp,
    val contentPaddingTop: Dp,
    val nestedIndent: Dp,
    val arrowSize: Dp,
    val arrowGap: Dp,
)
