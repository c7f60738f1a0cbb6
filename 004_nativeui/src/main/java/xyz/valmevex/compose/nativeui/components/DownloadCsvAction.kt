package xyz.valmevex.compose.nativeui.components

/**
 * Only the CSV options vary per call; rows, columns and the optional header and cell hooks are
 * fixed at construction.
 */
internal class DownloadCsvAction(
    private val data: List<NativeDataTableRow>,
    private val displayRows: List<NativeDataTableRow>,
    private val leafColumns: List<NativeDataTableColumn>,
    private val getCsvHeader: ((NativeDataTableColumn) -> String)?,
    private val getCsvCell: ((NativeDataTableRow, NativeDataTableColumn, Any?) -> Any?)?,
) : (NativeDataTableCsvOptions) -> String {
    override fun invoke(p1: NativeDataTableCsvOptions) =
        downloadCsv(
            data,
            displayRows,
            leafColumns,
            getCsvHeader,
            getCsvCell,
            p1,
        )
}
