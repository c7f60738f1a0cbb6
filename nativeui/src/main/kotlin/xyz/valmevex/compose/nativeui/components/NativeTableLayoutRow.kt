/*
 * Pairs a table row with its index, the total row count, and header and stripe flags.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTableLayoutRow(
    val row: NativeTableRow,
    val rowIndex: Int,
    val rowCount: Int,
    val header: Boolean,
    val striped: Boolean
)
