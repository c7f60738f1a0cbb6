/*
 * Options for downloadCsv, which by default name the file data.csv and leave keepOriginalData off.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableCsvOptions(
    val fileName: String = "data.csv",
    val keepOriginalData: Boolean = false,
)
