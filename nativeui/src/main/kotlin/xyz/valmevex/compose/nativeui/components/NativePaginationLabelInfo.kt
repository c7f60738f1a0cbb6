package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * label 通用参数
 * type 当前页码标签所在的类型
 * page 当前页码标签所在的页码
 * active 当前页码标签是否激活
 */
@Immutable
data class NativePaginationLabelInfo(
    val type: NativePaginationItemType,
    val page: Int?,
    val active: Boolean
)
