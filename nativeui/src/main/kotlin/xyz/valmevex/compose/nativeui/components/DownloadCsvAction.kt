/*
 * Holds the data, display rows, leaf columns and optional CSV header and cell formatters, so a
 * callback taking CSV options can pass them all to downloadCsv and return its String result.
 */
package xyz.valmevex.compose.nativeui.components

internal class DownloadCsvAction<T>(
    private val data: List<T>,
    private val displayRows: List<NativeDataTableDisplayRow<T>>,
    private val leafColumns: List<NativeDataTableColumn<T>>,
    private val getCsvHeader: ((NativeDataTableColumn<T>) -> String)?,
    private val getCsvCell: ((Any?, T, NativeDataTableColumn<T>) -> String)?,
) : (NativeDataTableCsvOptions) -> String {
    override fun invoke(options: NativeDataTableCsvOptions) =
        downloadCsv(
            data,
            displayRows,
            leafColumns,
            getCsvHeader,
            getCsvCell,
            options,
        )
}
