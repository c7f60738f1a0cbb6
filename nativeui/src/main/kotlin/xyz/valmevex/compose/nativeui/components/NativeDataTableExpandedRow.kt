/*
 * Renders the detail strip under an expanded row, spanning every column so it reads as one
 * full-width area. Its content comes from the first Expand-type column's renderExpand, which is
 * called with the row and its index.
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

// Draws the expanded row of a native data table: it finds the expand column, sizes the
// row to the total column width, and draws the expand content inside a box.
@Composable
internal fun <T> NativeDataTableExpandedRow(
    columns: List<NativeDataTableResolvedColumn<T>>,
    row: T,
    rowIndex: Int,
    tokens: NativeDataTableTokens,
    drawBottom: Boolean,
    stickyExpandedRows: Boolean,
) {
    val expandColumn = columns.firstOrNull { it.column.type == NativeDataTableColumnType.Expand }?.column
    // Returns without drawing anything when there is no Expand column or that column has no
    // renderExpand.
    val renderExpand = expandColumn?.renderExpand ?: return
    // The width is the sum of all resolved column widths; for example, 48, 120 and 200 dp give 368
    // dp.
    val totalWidth = columns.fold(0.dp) { acc, column -> acc + column.width }

    Box(
        modifier = Modifier
            .width(totalWidth)
            .background(tokens.tdColor)
            .then(
                if (stickyExpandedRows) {
                    Modifier.zIndex(1f)
                } else {
                    Modifier
                }
            )
            .drawNativeTableCellBorder(
                color = tokens.borderColor,
                drawBottom = drawBottom,
                drawRight = false,
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        renderExpand(NativeDataTableExpandScope(row = row, rowIndex = rowIndex))
    }
}
