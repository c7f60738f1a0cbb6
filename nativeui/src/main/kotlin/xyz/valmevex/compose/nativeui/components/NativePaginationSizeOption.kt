package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * pageSizes 通用参数
 * label 自定义显示内容
 * value 页大小选项的值
 * disabled 页大小选项是否禁用
 */
@Immutable
data class NativePaginationSizeOption(
    val label: String? = null,
    val value: Int,
    val disabled: Boolean = false
)
