/*
 * Top-level pure functions that the native data table uses to lay out, scroll, export and page its
 * rows. Span occupancy maps each visible grid slot to the cell placement that covers it.
 * Fixed-column helpers work together: placement, z-index and shadow all read the same fixed
 * metrics and horizontal scroll offset. CSV generation and paging each work straight from column
 * and data lists. No state is shared between calls.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.max

// This file holds part of the top-level helpers for the native data table: span occupancy,
// sort state transitions, column width limits, fixed-column placement and shadows, viewport
// sizing, CSV export and pagination.
internal fun <T> nativeDataTableSpanOccupancy(
    columns: List<NativeDataTableResolvedColumn<T>>,
    rows: List<NativeDataTableDisplayRow<T>>,
    allowRowSpan: Boolean,
): List<List<NativeDataTableSpanPlacement>> {
    // Rows × columns grid where each slot holds the placement covering it, or null if no cell
    // covers it.
    val occupied = MutableList(rows.size) { MutableList<NativeDataTableSpanPlacement?>(columns.size) { null } }
    rows.forEachIndexed { rowOrdinal, displayRow ->
        var columnIndex = 0
        while (columnIndex < columns.size) {
            // The slot was already claimed by a span from an earlier row or a wider cell to the
            // left, so no new cell starts here.
            if (occupied[rowOrdinal][columnIndex] != null) {
                columnIndex += 1
                continue
            }
            val column = columns[columnIndex].column
            val colSpan = column.colSpan?.invoke(displayRow.row, displayRow.rowIndex) ?: 1
            val rowSpan = if (allowRowSpan) column.rowSpan?.invoke(displayRow.row, displayRow.rowIndex) ?: 1 else 1
            // Spans are clipped to the grid edge; e.g. colSpan 3 at columnIndex 4 of 5 columns
            // becomes 1. A span of zero or less leaves the slot uncovered.
            val boundedColSpan = colSpan.coerceAtLeast(0).coerceAtMost(columns.size - columnIndex)
            val boundedRowSpan = rowSpan.coerceAtLeast(0).coerceAtMost(rows.size - rowOrdinal)
            if (boundedColSpan > 0 && boundedRowSpan > 0) {
                val placement = NativeDataTableSpanPlacement(rowOrdinal, columnIndex, boundedColSpan, boundedRowSpan)
                for (occupiedRow in rowOrdinal until rowOrdinal + boundedRowSpan) {
                    for (occupiedColumn in columnIndex until columnIndex + boundedColSpan) {
                        occupied[occupiedRow][occupiedColumn] = placement
                    }
                }
            }
            // Advances by the unclipped colSpan (at least 1), so a cell with colSpan 2 but rowSpan
            // 0 still skips the next column even though nothing was placed.
            columnIndex += colSpan.coerceAtLeast(1)
        }
    }
    // A placement sits in every slot it covers, so keeping one per anchor gives each row one entry
    // per cell touching it; a rowSpan-2 cell appears in both rows' lists.
    return occupied.map { rowPlacements ->
        rowPlacements.filterNotNull().distinctBy { it.rowOrdinal to it.columnIndex }
    }
}

fun nativeDataTableNextSortStates(
    current: List<NativeDataTableSortState>,
    columnKey: Any?,
    next: NativeDataTableSortState?,
): List<NativeDataTableSortState> {
    // A null sort clears: every sort when no column key is given, otherwise only that column's
    // sort.
    if (next == null) {
        return if (columnKey == null) emptyList() else current.filterNot { it.columnKey == columnKey }
    }
    // Positive priority means multi-sort: other positive-priority sorts are kept, any earlier
    // entry for the same column is replaced, and the list runs highest priority first; e.g. [A p1]
    // plus B p2 gives [B p2, A p1]. Otherwise the new sort replaces all others.
    return if (next.priority > 0) {
        (current.filter { it.priority > 0 && it.columnKey != next.columnKey } + next)
            .sortedByDescending { it.priority }
    } else {
        listOf(next)
    }
}

fun nativeDataTableLimitColumnWidth(width: Dp, minWidth: Dp?, maxWidth: Dp?): Dp {
    val min = minWidth.nativeDataTableSpecifiedWidthOrNull()
    // A maximum below the minimum is ignored.
    val max = maxWidth.nativeDataTableSpecifiedWidthOrNull()?.takeUnless { min != null && it < min }
    // Minimum is checked first; e.g. width 50, min 80, max 60 drops the max and returns 80.
    return when {
        min != null && width < min -> min
        max != null && width > max -> max
        else -> width
    }
}

fun nativeDataTableFixedPlacedX(
    fixed: NativeDataTableFixed?,
    columnKey: Any,
    originalX: Int,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    widthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
): Int = when (fixed) {
    null -> originalX
    NativeDataTableFixed.Left -> {
        // Adding the scroll offset cancels the scroll, so the column keeps the same viewport x; a
        // missing offset counts as 0.
        val leftOffset = fixedMetrics.leftOffsetsPx[columnKey] ?: 0
        horizontalScrollPx + leftOffset
    }
    NativeDataTableFixed.Right -> {
        // When all content fits, nothing scrolls and the column stays at its natural x.
        if (viewportWidthPx >= fixedMetrics.contentWidthPx) {
            originalX
        } else {
            val rightOffset = fixedMetrics.rightOffsetsPx[columnKey] ?: 0
            // Pins the column's right edge to the viewport edge; e.g. scroll 100, viewport 400,
            // width 80, offset 0 gives x 420, ending at 500 = 100 + 400.
            horizontalScrollPx + viewportWidthPx - widthPx - rightOffset
        }
    }
}

/**
 * Left-fixed columns draw above right-fixed ones, and both draw above scrolling columns.
 */
fun nativeDataTableFixedZIndex(fixed: NativeDataTableFixed?): Float = when (fixed) {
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
    // Non-fixed columns and out-of-range indexes cast no shadow.
    val fixed = columns.getOrNull(index)?.column?.fixed ?: return null
    return when (fixed) {
        // Only the last left-fixed column casts a shadow, and only once content is scrolled under it.
        NativeDataTableFixed.Left ->
            if (horizontalScrollPx > 0 && columns.getOrNull(index + 1)?.column?.fixed != NativeDataTableFixed.Left) {
                NativeDataTableFixedShadow.LeftEnd
            } else {
                null
            }
        // Only the first right-fixed column casts a shadow, and only while more content remains to the right.
        NativeDataTableFixed.Right -> {
            // At the furthest scroll position no content remains hidden on the right, so the
            // shadow goes away.
            val maxScrollPx = (fixedMetrics.contentWidthPx - viewportWidthPx).coerceAtLeast(0)
            if (horizontalScrollPx < maxScrollPx && columns.getOrNull(index - 1)?.column?.fixed != NativeDataTableFixed.Right) {
                NativeDataTableFixedShadow.RightStart
            } else {
                null
            }
        }
    }
}

internal fun Modifier.drawNativeDataTableFixedShadow(fixedShadow: NativeDataTableFixedShadow?, color: Color): Modifier {
    if (fixedShadow == null) {
        return this
    }
    return drawWithContent {
        // The shadow is painted after the content and outside the cell's bounds: right of a
        // left-fixed column fading out, left of a right-fixed column fading in.
        drawContent()
        val shadowWidth = 6.dp.toPx()
        when (fixedShadow) {
            NativeDataTableFixedShadow.LeftEnd -> drawRect(
                brush = Brush.horizontalGradient(listOf(color, Color.Transparent), startX = size.width, endX = size.width + shadowWidth),
                topLeft = Offset(size.width, 0f),
                size = Size(shadowWidth, size.height),
            )
            NativeDataTableFixedShadow.RightStart -> drawRect(
                brush = Brush.horizontalGradient(listOf(Color.Transparent, color), startX = -shadowWidth, endX = 0f),
                topLeft = Offset(-shadowWidth, 0f),
                size = Size(shadowWidth, size.height),
            )
        }
    }
}

fun nativeDataTableFixedViewportWidthPx(
    viewportWidthPx: Int,
    contentWidthPx: Int,
    bodyContentHeightPx: Int,
    maxBodyHeightPx: Int?,
    verticalScrollbarWidthPx: Int,
): Int =
    // A vertical scrollbar only appears when the body is taller than its maximum height.
    if (contentWidthPx > viewportWidthPx && maxBodyHeightPx != null && bodyContentHeightPx > maxBodyHeightPx) {
        (viewportWidthPx - verticalScrollbarWidthPx).coerceAtLeast(0)
    } else {
        // Otherwise the full viewport is kept; when narrowed, the result is clamped so it never
        // goes negative.
        viewportWidthPx
    }

fun <T> nativeDataTableGenerateCsv(
    columns: List<NativeDataTableColumn<T>>,
    data: List<T>,
    getCsvHeader: ((NativeDataTableColumn<T>) -> String)? = null,
    getCsvCell: ((Any?, T, NativeDataTableColumn<T>) -> String)? = null,
): String {
    // Only leaf columns of the Default type that allow export are written, in order.
    val columnsForExport = nativeDataTableLeafColumns(columns).filter {
        it.type == NativeDataTableColumnType.Default && it.allowExport
    }
    val rows = mutableListOf<String>()
    rows.add(
        columnsForExport.joinToString(",") { column ->
            nativeDataTableEscapeCsv(getCsvHeader?.invoke(column) ?: column.title)
        },
    )
    data.forEach { row ->
        rows.add(
            columnsForExport.joinToString(",") { column ->
                val value = column.value?.invoke(row)
                // Custom cell text wins; a null value becomes an empty field.
                nativeDataTableEscapeCsv(getCsvCell?.invoke(value, row, column) ?: value?.toString().orEmpty())
            },
        )
    }
    // Lines are joined by "\n" with no trailing newline; the header line is written even when data
    // is empty.
    return rows.joinToString("\n")
}

internal fun nativeDataTableEscapeCsv(value: String): String {
    val escaped = value.replace("\"", "\"\"")
    // Quotes are doubled first, then the field is wrapped if it holds a comma, quote, CR or LF;
    // e.g. a"b becomes "a""b".
    return if (escaped.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"$escaped\"" else escaped
}

fun <T> nativeDataTablePaginate(data: List<T>, page: Int, pageSize: Int): List<T> {
    val safePageSize = pageSize.coerceAtLeast(1)
    val safePage = page.coerceAtLeast(1)
    // Pages are 1-based; e.g. page 3 with size 10 drops 20 and takes 10. A page past the end
    // yields an empty list.
    return data.drop((safePage - 1) * safePageSize).take(safePageSize)
}

fun nativeDataTablePageCount(itemCount: Int, pageSize: Int): Int {
    val safePageSize = pageSize.coerceAtLeast(1)
    // There is always at least one page, even with zero items; e.g. 21 items at size 10 gives 3.
    return max(1, ceil(itemCount.coerceAtLeast(0).toDouble() / safePageSize).toInt())
}

fun nativeDataTableResolvedPageCount(
    remote: Boolean,
    paginationItemCount: Int?,
    paginationPageCount: Int?,
    localItemCount: Int,
    pageSize: Int,
): Int = when {
    // For remote data a total item count is preferred over a given page count; local counting is
    // used otherwise.
    remote && paginationItemCount != null -> nativeDataTablePageCount(paginationItemCount, pageSize)
    remote && paginationPageCount != null -> paginationPageCount.coerceAtLeast(1)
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
        // Keeps the current page but clamps it into the new range; e.g. page 5 with 12 items at
        // size 5 becomes page 3.
        NativeDataTablePaginationBehaviorOnFilter.Current -> currentPage.coerceIn(1, nextPageCount)
    }
}
