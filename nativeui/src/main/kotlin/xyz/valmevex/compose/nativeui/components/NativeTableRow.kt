/*
 * An immutable table row, given as an ordered list of cells.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
public data class NativeTableRow(
    val cells: List<NativeTableCell>
)
