package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 提及菜单滚动条配置。
 */
data class NativeMentionMenuScrollConfig(
    val enabled: Boolean = true,
    val width: Dp = 4.dp,
)
