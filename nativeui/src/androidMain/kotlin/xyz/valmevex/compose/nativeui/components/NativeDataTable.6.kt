/*
 * Looks up the table's expand column and calls its expand renderer inside one padded, bordered box
 * that spans every column's combined width, lifted in z-order when expanded rows are sticky.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/*
 * Renders the expanded row of a table, drawing the expand column's content across
 * the summed width of all columns.
 */
@Composable
internal fun <T> NativeDataTableExpandedRow(
    columns: List<NativeDataTableResolvedColumn<T>>,
    row: T,
    rowIndex: Int,
    tokens: NativeDataTableTokens,
    drawBottom: Boolean,
    stickyExpandedRows: Boolean,
) {
    // Only the first column of type Expand is used, so any later Expand columns are ignored here.
    val expandColumn = columns.firstOrNull { it.column.type == NativeDataTableColumnType.Expand }?.column
    // With no Expand column, or one without a renderExpand lambda, the function returns and
    // nothing is drawn.
    val renderExpand = expandColumn?.renderExpand ?: return
    // Widths add up in list order, so columns of 120.dp, 80.dp and 200.dp give a 400.dp row.
    val width = columns.fold(0.dp) { acc, column -> acc + column.width }
    // The zIndex of 1 draws a sticky row above siblings left at the default of 0.
    Box(
        modifier = Modifier
            .width(width)
            .background(tokens.tdColor)
            .then(if (stickyExpandedRows) Modifier.zIndex(1f) else Modifier)
            .drawNativeTableCellBorder(tokens.borderColor, drawBottom, false)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The scope passes the row item and its index to the column's lambda.
        renderExpand(NativeDataTableExpandScope(row = row, rowIndex = rowIndex))
    }
}
