package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * 内边距
 * @property top 顶部
 * @property left 左侧
 * @property bottom 底部
 */
internal data class NativeCardPadding(
    val top: Dp,
    val left: Dp,
    val bottom: Dp
)
