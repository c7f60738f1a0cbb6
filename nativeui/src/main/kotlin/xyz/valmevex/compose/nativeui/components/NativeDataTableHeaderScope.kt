/*
 * Immutable header data: the column, an optional sort order, and its current filter values.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableHeaderScope<T>(
    val column: NativeDataTableColumn<T>,
    val sortOrder: NativeDataTableSortOrder?,
    val filterValues: List<Any>
)
