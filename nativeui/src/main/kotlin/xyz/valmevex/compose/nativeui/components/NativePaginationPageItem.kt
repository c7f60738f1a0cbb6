package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * pageItem 通用参数
 * type 页码项的类型
 * page 页码项所在的页码
 * mayBeFastBackward 是否可能向左快跳
 * mayBeFastForward 是否可能向右快跳
 * active 页码项是否激活
 * options 快跳可选页列表
 */
@Immutable
data class NativePaginationPageItem(
    val type: NativePaginationItemType,
    val page: Int? = null,
    val active: Boolean = false,
    val mayBeFastBackward: Boolean = false,
    val mayBeFastForward: Boolean = false,
    val options: List<Int>? = null
)
