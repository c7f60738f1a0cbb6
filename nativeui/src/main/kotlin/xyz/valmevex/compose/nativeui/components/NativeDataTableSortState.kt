package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * 当前已生效的排序基线。
 *
 * @param priority 多列排序时的优先级。
 */
@Immutable
public data class NativeDataTableSortState(
    val columnKey: Any,
    val order: NativeDataTableSortOrder,
    val priority: Int = 0,
)
