/*
 * Wraps CSV export as a function object: the captured rows, leaf columns and optional header and
 * cell formatters are passed with each call's options to downloadCsv, whose String is returned.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Holds no state holders, only lists and formatters fixed at construction.
 */
internal class DownloadCsvAction(
    private val data: List<NativeDataTableRow>,
    private val displayRows: List<NativeDataTableRow>,
    private val leafColumns: List<NativeDataTableColumn<NativeDataTableRow>>,
    private val getCsvHeader: ((NativeDataTableColumn<NativeDataTableRow>) -> String)?,
    private val getCsvCell: ((NativeDataTableColumn<NativeDataTableRow>, NativeDataTableRow, Int) -> String)?,
) : (NativeDataTableCsvOptions) -> String {
    override fun invoke(options: NativeDataTableCsvOptions): String = downloadCsv(
        data = data,
        displayRows = displayRows,
        leafColumns = leafColumns,
        getCsvHeader = getCsvHeader,
        getCsvCell = getCsvCell,
        options = options,
    )
}
