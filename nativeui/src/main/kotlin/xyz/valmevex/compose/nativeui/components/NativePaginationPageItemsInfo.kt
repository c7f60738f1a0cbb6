package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * pageItems 通用参数
 * hasFastBackward 是否有向左快跳
 * hasFastForward 是否有向右快跳
 * fastBackwardTo 向左快跳的目标页
 * fastForwardTo 向右快跳的目标页
 * items 页码项列表
 */
@Immutable
data class NativePaginationPageItemsInfo(
    val hasFastBackward: Boolean,
    val hasFastForward: Boolean,
    val fastBackwardTo: Int,
    val fastForwardTo: Int,
    val items: List<NativePaginationPageItem>
)
