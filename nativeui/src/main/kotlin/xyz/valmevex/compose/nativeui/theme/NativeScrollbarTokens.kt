package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * 滚动条设计令牌
 */
@Immutable
data class NativeScrollbarTokens(
    // 尺寸
    val width: Dp,
    val height: Dp,
    val borderRadius: Dp,

    // 颜色
    val color: Color,
    val colorHover: Color
)
