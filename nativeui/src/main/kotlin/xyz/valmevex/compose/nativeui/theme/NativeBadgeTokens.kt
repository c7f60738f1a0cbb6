package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * 徽标组件tokens
 */
@Immutable
data class NativeBadgeTokens(
    // 颜色
    val color: Color,
    val colorInfo: Color,
    val colorSuccess: Color,
    val colorError: Color,
    val colorWarning: Color,
    val textColor: Color,

    // 尺寸
    val fontSize: TextUnit,              // 数字字体
    val height: Dp,                      // 高度
    val dotSize: Dp,                     // 点状大小
    val paddingHorizontal: Dp,           // 水平内边距
    val borderRadius: Dp,                // 圆角

    // 动画
    val waveSpread: Dp,                  // 波纹扩散距离
)
