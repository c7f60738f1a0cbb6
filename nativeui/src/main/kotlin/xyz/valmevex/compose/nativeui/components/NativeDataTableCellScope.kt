/*
 * Bundles one table cell's row item, row index, column and value, marked immutable for Compose.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableCellScope<T>(
    val row: T,
    val rowIndex: Int,
    val column: NativeDataTableColumn<T>,
    val value: Any?,
)
