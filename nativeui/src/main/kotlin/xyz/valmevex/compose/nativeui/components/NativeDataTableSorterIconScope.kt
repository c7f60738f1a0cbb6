package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * 排序图标插槽作用域。
 */
@Immutable
public data class NativeDataTableSorterIconScope<T>(
    val column: NativeDataTableColumn<T>,
    val order: NativeDataTableSortOrder?,
)
