/*
 * Renders the data table's pagination footer and two small line-drawn header icons, one for
 * sorting and one for filtering. The pagination bar holds no state of its own. It right-aligns a
 * small NativePagination in a full-width row and passes page and page-size changes straight to the
 * caller's callbacks. Both icons scale every coordinate to the canvas size they are given.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * currentPage, pageCount and pageSize come from the caller, so the caller must apply onUpdatePage
 * and onUpdatePageSize for the shown page to change.
 */
@Composable
private fun NativeDataTablePaginationBar(
    pagination: NativeDataTablePagination,
    currentPage: Int,
    pageCount: Int,
    pageSize: Int,
    tokens: NativeDataTableTokens,
    onUpdatePage: (Int) -> Unit,
    onUpdatePageSize: (Int) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = tokens.paginationMarginTop),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Duplicate page sizes are removed before they become options, so 10, 20, 10 gives two
        // choices, 10 and 20, in first-seen order.
        NativePagination(
            page = currentPage,
            pageCount = pageCount,
            pageSize = pageSize,
            showSizePicker = pagination.showSizePicker,
            pageSizes = pagination.pageSizes.distinct().map { NativePaginationSizeOption(value = it) },
            size = NativeSize.Small,
            onUpdatePage = onUpdatePage,
            onUpdatePageSize = onUpdatePageSize,
        )
    }
}

@Composable
private fun NativeDataTableSorterIcon(
    order: NativeDataTableSortOrder?,
    size: Dp,
    color: Color,
) {
    Canvas(modifier = Modifier.size(size)) {
        // The chevron for the active order keeps the full color and the other is dimmed to 34%
        // alpha; a null order dims both.
        val upColor = if (order == NativeDataTableSortOrder.Ascending) color else color.copy(alpha = 0.34f)
        val downColor = if (order == NativeDataTableSortOrder.Descending) color else color.copy(alpha = 0.34f)
        val center = this.size.width / 2f
        val top = this.size.height * 0.12f
        val bottom = this.size.height * 0.88f
        // arm sets each chevron's half-width and depth; on a 16 px canvas it is 4.48 px, with the
        // up apex at y 1.92 and the down apex at y 14.08.
        val arm = this.size.width * 0.28f

        drawLine(upColor, Offset(center - arm, top + arm), Offset(center, top), strokeWidth = 1.8.dp.toPx())
        drawLine(upColor, Offset(center + arm, top + arm), Offset(center, top), strokeWidth = 1.8.dp.toPx())
        // Each chevron also gets a short stem running from its apex toward the middle, arm pixels
        // long.
        drawLine(upColor, Offset(center, top), Offset(center, top + arm), strokeWidth = 1.8.dp.toPx())

        drawLine(downColor, Offset(center - arm, bottom - arm), Offset(center, bottom), strokeWidth = 1.8.dp.toPx())
        drawLine(downColor, Offset(center + arm, bottom - arm), Offset(center, bottom), strokeWidth = 1.8.dp.toPx())
        drawLine(downColor, Offset(center, bottom), Offset(center, bottom - arm), strokeWidth = 1.8.dp.toPx())
    }
}

@Composable
private fun NativeDataTableFilterIcon(
    active: Boolean,
    size: Dp,
    color: Color,
) {
    Canvas(modifier = Modifier.size(size)) {
        // When the filter is not active, only the alpha drops, to 0.86, so the two states look
        // close.
        val fill = if (active) color else color.copy(alpha = 0.86f)
        val strokeWidth = 1.6.dp.toPx()
        val x = this.size.width * 0.12f
        // This value is the end x coordinate, so on a 20 px canvas each bar runs from x 2.4 to
        // 15.2.
        val width = this.size.width * 0.76f
        // The three bars sit at 22%, 50% and 78% of the height.
        drawLine(fill, Offset(x, this.size.height * 0.22f), Offset(width, this.size.height * 0.22f), strokeWidth = strokeWidth)
        drawLine(fill, Offset(x, this.size.height * 0.5f), Offset(width, this.size.height * 0.5f), strokeWidth = strokeWidth)
        drawLine(fill, Offset(x, this.size.height * 0.78f), Offset(width, this.size.height * 0.78f), strokeWidth = strokeWidth)
    }
}
