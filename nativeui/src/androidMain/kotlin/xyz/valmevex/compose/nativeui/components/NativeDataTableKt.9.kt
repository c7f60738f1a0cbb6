/*
 * Helpers for a native data table that work out cell span layout, sort state changes, column width
 * limits, fixed-column placement, stacking order and edge shadows, CSV export and pagination. Most
 * are pure functions that take resolved columns, measured metrics and scroll offsets and return
 * values for the caller to apply. For fixed columns, nativeDataTableFixedPlacedX gives the x
 * position, nativeDataTableFixedZIndex the stacking order, and nativeDataTableFixedShadow picks
 * the edge that drawNativeDataTableFixedShadow paints. The pagination helpers all build on
 * nativeDataTablePageCount, which never reports fewer than one page.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlin.math.ceil
import kotlin.math.max

// For each displayed row, the distinct span placements that cover any of its cells.
private fun <T> nativeDataTableSpanOccupancy(
    columns: List<NativeDataTableResolvedColumn<T>>,
    displayedRows: List<NativeDataTableDisplayRow<T>>,
    includeRowSpan: Boolean,
): List<List<NativeDataTableSpanPlacement>> {
    // Grid of displayed rows by columns, where each cell holds the placement covering it, or null
    // while uncovered; row spans from earlier rows fill cells that later rows then skip.
    val occupancy = List(displayedRows.size) { MutableList<NativeDataTableSpanPlacement?>(columns.size) { null } }
    displayedRows.forEachIndexed { rowOrdinal, displayRow ->
        val row = displayRow.row
        val rowIndex = displayRow.rowIndex
        var columnIndex = 0
        while (columnIndex < columns.size) {
            // A span from the left or from a row above already covers this cell.
            val placed = occupancy[rowOrdinal][columnIndex]
            if (placed != null) {
                columnIndex += 1
                continue
            }
            val resolvedColumn = columns[columnIndex]
            val column = resolvedColumn.column
            val requestedColSpan = column.colSpan?.invoke(row, rowIndex) ?: 1
            val requestedRowSpan = if (includeRowSpan) column.rowSpan?.invoke(row, rowIndex) ?: 1 else 1
            // Spans below zero become zero, and spans are cut off at the table edge: with 5
            // columns, colSpan 4 at column 3 becomes 2.
            val colSpan = requestedColSpan
                .coerceAtLeast(0)
                .coerceAtMost(columns.size - columnIndex)
            val rowSpan = requestedRowSpan
                .coerceAtLeast(0)
                .coerceAtMost(displayedRows.size - rowOrdinal)
            // A zero span hides the cell, so no placement is recorded and its grid cells stay
            // null.
            if (colSpan > 0 && rowSpan > 0) {
                val placement = NativeDataTableSpanPlacement(
                    rowOrdinal = rowOrdinal,
                    columnIndex = columnIndex,
                    colSpan = colSpan,
                    rowSpan = rowSpan,
                )
                repeat(rowSpan) { spanRow ->
                    repeat(colSpan) { spanColumn ->
                        occupancy[rowOrdinal + spanRow][columnIndex + spanColumn] = placement
                    }
                }
            }
            // Advances by the requested span, not the clamped one, and by at least one column, so
            // a span of 0 or less still moves on.
            columnIndex += max(requestedColSpan, 1)
        }
    }
    // One placement fills several grid cells; keeping one per origin leaves each row with a single
    // entry for every span that covers it, including row spans started above.
    return occupancy.map { placements -> placements.filterNotNull().distinctBy { it.rowOrdinal to it.columnIndex } }
}

/**
 * Null next removes that column's state, or every state when the key is null. A positive priority
 * keeps the other prioritized states, replaces any state for the same column and orders them
 * highest first. Any other next replaces all states.
 */
fun nativeDataTableNextSortStates(
    current: List<NativeDataTableSortState>,
    columnKey: Any?,
    next: NativeDataTableSortState?,
): List<NativeDataTableSortState> = when {
    next == null -> if (columnKey == null) emptyList() else current.filterNot { it.columnKey == columnKey }
    next.priority > 0 -> (current.filter { it.priority > 0 && it.columnKey != next.columnKey } + next)
        .sortedByDescending { it.priority }
    else -> listOf(next)
}

/**
 * A max below the min is ignored, so the min wins: width 50, min 80, max 60 gives 80.
 */
fun nativeDataTableLimitColumnWidth(width: Dp, minWidth: Dp?, maxWidth: Dp?): Dp {
    val specifiedMinWidth = minWidth.nativeDataTableSpecifiedWidthOrNull()
    val specifiedMaxWidth = maxWidth.nativeDataTableSpecifiedWidthOrNull()
        ?.takeUnless { maxValue -> specifiedMinWidth != null && maxValue < specifiedMinWidth }
    return when {
        specifiedMinWidth != null && width < specifiedMinWidth -> specifiedMinWidth
        specifiedMaxWidth != null && width > specifiedMaxWidth -> specifiedMaxWidth
        else -> width
    }
}

internal fun nativeDataTableFixedPlacedX(
    fixed: NativeDataTableFixed?,
    columnKey: Any,
    originalX: Int,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    widthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
): Int = when (fixed) {
    null -> originalX
    // Adding the scroll offset keeps a left-fixed column at the same viewport x while the content
    // moves under it.
    NativeDataTableFixed.Left -> horizontalScrollPx + (fixedMetrics.leftOffsetsPx[columnKey] ?: 0)
    // When all content fits, nothing scrolls, so right-fixed columns keep their normal position.
    // Otherwise they are pinned to the viewport's right edge: scroll 100, viewport 400, width 80,
    // offset 0 gives x 420, ending at 500.
    NativeDataTableFixed.Right -> if (viewportWidthPx >= fixedMetrics.contentWidthPx) {
        originalX
    } else {
        horizontalScrollPx + viewportWidthPx - widthPx - (fixedMetrics.rightOffsetsPx[columnKey] ?: 0)
    }
}

/**
 * Left-fixed columns draw above right-fixed ones, and both draw above scrolling columns they
 * overlap.
 */
internal fun nativeDataTableFixedZIndex(fixed: NativeDataTableFixed?): Float =
    when (fixed) {
        null -> 0f
        NativeDataTableFixed.Left -> 2f
        NativeDataTableFixed.Right -> 1f
    }

internal fun <T> nativeDataTableFixedShadow(
    columns: List<NativeDataTableResolvedColumn<T>>,
    index: Int,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
): NativeDataTableFixedShadow? {
    val fixed = columns.getOrNull(index)?.column?.fixed ?: return null
    return when (fixed) {
        // Only the last column of a left-fixed run gets a shadow, and only once the content has
        // scrolled away from its start.
        NativeDataTableFixed.Left -> if (
            horizontalScrollPx > 0 &&
            columns.getOrNull(index + 1)?.column?.fixed != NativeDataTableFixed.Left
        ) {
            NativeDataTableFixedShadow.LeftEnd
        } else {
            null
        }
        NativeDataTableFixed.Right -> {
            // The right shadow stays while content remains to scroll in from the right, and only
            // on the first column of the right-fixed run.
            val maxScrollPx = (fixedMetrics.contentWidthPx - viewportWidthPx).coerceAtLeast(0)
            if (
                horizontalScrollPx < maxScrollPx &&
                columns.getOrNull(index - 1)?.column?.fixed != NativeDataTableFixed.Right
            ) {
                NativeDataTableFixedShadow.RightStart
            } else {
                null
            }
        }
    }
}

private fun Modifier.drawNativeDataTableFixedShadow(
    fixedShadow: NativeDataTableFixedShadow?,
    shadowColor: Color,
): Modifier = if (fixedShadow == null) {
    this
} else {
    drawWithContent {
        // The content is drawn first so that the gradient lies over it, within the cell's own
        // bounds.
        drawContent()
        val brush = when (fixedShadow) {
            // A band of NativeDataTableFixedShadowWidth at the cell's right edge, going from the
            // shadow color to transparent.
            NativeDataTableFixedShadow.LeftEnd -> Brush.horizontalGradient(
                colors = listOf(shadowColor, Color.Transparent),
                startX = size.width - NativeDataTableFixedShadowWidth.toPx(),
                endX = size.width,
            )
            // A band of the same width at the cell's left edge, going from transparent to the
            // shadow color.
            NativeDataTableFixedShadow.RightStart -> Brush.horizontalGradient(
                colors = listOf(Color.Transparent, shadowColor),
                startX = 0f,
                endX = NativeDataTableFixedShadowWidth.toPx(),
            )
        }
        drawRect(brush = brush)
    }
}

// A vertical scrollbar takes width from the viewport only when the body actually scrolls vertically.
internal fun nativeDataTableFixedViewportWidthPx(
    viewportWidthPx: Int,
    contentWidthPx: Int,
    bodyContentHeightPx: Int,
    maxBodyHeightPx: Int?,
    verticalScrollbarWidthPx: Int,
): Int = if (
    contentWidthPx > viewportWidthPx &&
    maxBodyHeightPx != null &&
    bodyContentHeightPx > maxBodyHeightPx
) {
    (viewportWidthPx - verticalScrollbarWidthPx).coerceAtLeast(0)
} else {
    viewportWidthPx
}

fun <T> nativeDataTableGenerateCsv(
    columns: List<NativeDataTableColumn<T>>,
    data: List<T>,
    getCsvHeader: ((NativeDataTableColumn<T>) -> String)? = null,
    getCsvCell: ((value: Any?, row: T, column: NativeDataTableColumn<T>) -> String)? = null,
): String {
    // Only leaf columns of the Default type with allowExport set are exported.
    val exportColumns = nativeDataTableLeafColumns(columns)
        .filter { column ->
            column.type == NativeDataTableColumnType.Default && column.allowExport
        }

    return buildList {
        // The header row comes first, and getCsvHeader overrides the column title when given.
        add(exportColumns.joinToString(",") { column -> nativeDataTableEscapeCsv(getCsvHeader?.invoke(column) ?: column.title) })
        data.forEach { row ->
            add(
                exportColumns.joinToString(",") { column ->
                    val value = if (column.dataIndex.isEmpty()) null else nativeDataTableValueAt(row, column.dataIndex)
                    val cell = getCsvCell?.invoke(value, row, column)
                        ?: value?.toString()
                        ?: ""
                    nativeDataTableEscapeCsv(cell)
                },
            )
        }
    }.joinToString("\n")
}

private fun nativeDataTableEscapeCsv(value: String): String {
    // Quotes are doubled, and the field is quoted if it holds a comma, quote, CR or LF: a"b
    // becomes "a""b".
    val escaped = value.replace("\"", "\"\"")
    return if (escaped.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
        "\"$escaped\""
    } else {
        escaped
    }
}

fun <T> nativeDataTablePaginate(data: List<T>, page: Int, pageSize: Int): List<T> {
    val safePageSize = pageSize.coerceAtLeast(1)
    val safeCurrent = page.coerceAtLeast(1)
    // Pages are 1-based, and page and size values below 1 count as 1. Page 3 with size 10 skips 20
    // items; a page past the end yields an empty list.
    return data.drop((safeCurrent - 1) * safePageSize).take(safePageSize)
}

fun nativeDataTablePageCount(itemCount: Int, pageSize: Int): Int {
    val safePageSize = pageSize.coerceAtLeast(1)
    // Negative counts count as 0, and there is at least one page: 21 items with size 10 gives
    // ceil(2.1) = 3.
    return max(1, ceil(max(itemCount, 0).toDouble() / safePageSize).toInt())
}

fun nativeDataTableResolvedPageCount(
    remote: Boolean,
    paginationItemCount: Int?,
    paginationPageCount: Int?,
    localItemCount: Int,
    pageSize: Int,
): Int = when {
    // For remote data, the item count takes precedence over a given page count; local data always
    // uses the local item count.
    remote && paginationItemCount != null -> nativeDataTablePageCount(paginationItemCount, pageSize)
    remote && paginationPageCount != null -> max(paginationPageCount, 1)
    else -> nativeDataTablePageCount(localItemCount, pageSize)
}

fun nativeDataTablePageAfterFilter(
    currentPage: Int,
    nextItemCount: Int,
    pageSize: Int,
    behavior: NativeDataTablePaginationBehaviorOnFilter,
): Int {
    val nextPageCount = nativeDataTablePageCount(nextItemCount, pageSize)
    return when (behavior) {
        NativeDataTablePaginationBehaviorOnFilter.First -> 1
        // The page is kept but clamped to the new page count: page 5 with 12 items of size 5
        // becomes page 3.
        NativeDataTablePaginationBehaviorOnFilter.Current -> currentPage.coerceIn(1, nextPageCount)
    }
}
