package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// 原生层 Tooltip token：颜色、圆角、排版与间距。
@Immutable
data class NativeTooltipTokens(
    val color: Color,
    val textColor: Color,
    val boxShadow: Color,
    val borderRadius: Dp,
    val fontSize: TextUnit,
    val lineHeight: TextUnit,
    val paddingHorizontal: Dp,
    val paddingVertical: Dp,
    val space: Dp,
    val spaceArrow: Dp,
    val arrowHeight: Dp,
)
