package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * NativePopover 组件 Token 定义
 */
@Immutable
data class NativePopoverTokens(
    /** 气泡背景色 */
    val color: Color,
    /** 文字色 */
    val textColor: Color,
    /** 分割线颜色 */
    val dividerColor: Color,
    /** 阴影颜色 */
    val boxShadow: Color,
    /** 圆角 */
    val borderRadius: Dp,
    /** 字号 */
    val fontSize: TextUnit,
    /** 内容水平 padding */
    val paddingHorizontal: Dp,
    /** 内容垂直 padding */
    val paddingVertical: Dp,
    /** 与 reference 的间距 */
    val space: Dp,
    /** 锚点与箭头的间距 */
    val spaceArrow: Dp,
    /** 小箭头高度 */
    val arrowHeight: Dp,
    /** 偏移量 */
    val arrowOffset: Dp,
    /** 垂直方向偏移量 */
    val arrowOffsetVertical: Dp,
)
