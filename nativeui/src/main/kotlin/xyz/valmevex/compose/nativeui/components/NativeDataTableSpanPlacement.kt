/*
 * Grid position of a spanning cell: row ordinal, column index, and spans.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDataTableSpanPlacement(
    val rowOrdinal: Int,
    val columnIndex: Int,
    val colSpan: Int,
    val rowSpan: Int,
)
