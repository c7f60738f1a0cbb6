/*
 * Records a cell's column index and how many columns and rows it spans.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDataTableCellSpan(
    val columnIndex: Int,
    val colSpan: Int,
    val rowSpan: Int,
)
