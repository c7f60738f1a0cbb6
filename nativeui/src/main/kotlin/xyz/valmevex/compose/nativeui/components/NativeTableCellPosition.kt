/*
 * Locates one table cell by its row index and column index.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTableCellPosition(
    val rowIndex: Int,
    val columnIndex: Int
)
