/*
 * Describes one header cell: its column, starting leaf index and leaf span, row span, and whether
 * it is a leaf and last.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDataTableHeaderCellInfo<T>(
    val column: NativeDataTableColumn<T>,
    val leafStart: Int,
    val leafSpan: Int,
    val rowSpan: Int,
    val isLeaf: Boolean,
    val isLast: Boolean
)
