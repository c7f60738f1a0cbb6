/*
 * Works out a data table's column geometry. Widths are clamped to per-column bounds, and any
 * leftover width is shared out in proportion to each column's size. Base and minimum widths come
 * from each column's settings or its type, and pinned columns get pixel offsets from their edge.
 * Nested column definitions are flattened into leaf columns and into header rows, which use the
 * tree's depth and leaf count.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified

/**
 * Widths are clamped one by one, and then only spare width is added. The list is never shrunk
 * below the clamped widths, even when they overflow the available width.
 */
fun nativeDataTableConstrainAndFillColumnWidths(
    widths: List<Dp>,
    minWidths: List<Dp?>,
    maxWidths: List<Dp?>,
    explicitWidths: List<Dp?>,
    availableWidth: Dp,
): List<Dp> {
    fun totalWidth(constrained: List<Dp>): Dp =
        constrained.fold(0.dp) { total, width -> total + width }

    // When preferFlexible is set, a column with a specified explicit width is left out, so
    // free-sized columns grow first. A column already at its max width is always left out.
    fun expandableColumns(constrained: List<Dp>, preferFlexible: Boolean): List<Int> =
        constrained.indices.filter { index ->
            val maxWidth = maxWidths.getOrNull(index)
            (maxWidth == null || constrained[index] < maxWidth) &&
                (!preferFlexible || explicitWidths.getOrNull(index)?.isSpecified != true)
        }

    if (widths.isEmpty()) return emptyList()
    val constrained = widths.mapIndexed { index, width ->
        nativeDataTableLimitColumnWidth(width, minWidths.getOrNull(index), maxWidths.getOrNull(index))
    }.toMutableList()
    var remaining = availableWidth - totalWidth(constrained)
    if (remaining <= 0.dp) return constrained
    // If every growable column has an explicit width, they are used anyway rather than leaving the
    // space unassigned.
    var columns: List<Int> = expandableColumns(constrained, preferFlexible = true)
        .ifEmpty { expandableColumns(constrained, preferFlexible = false) }

    // Spread the leftover width over the expandable columns, weighted by their current width,
    // until nothing is left or no column can grow any further.
    while (remaining > 0.01.dp && columns.isNotEmpty()) {
        // Weights use the current width, floored at 1, so a zero-width column still gets a small
        // share.
        val weightSum = columns.sumOf { constrained[it].value.coerceAtLeast(1f).toDouble() }
        var assigned = 0.dp
        val nextColumns = mutableListOf<Int>()
        columns.forEachIndexed { position, index ->
            val share = if (position == columns.lastIndex) {
                // The last column takes whatever earlier shares left, so float rounding loses no
                // width. Example: with 30dp spare and widths 100 and 50, the first gets 20 and the
                // last gets 30 - 20 = 10.
                remaining - assigned
            } else {
                (remaining.value * (constrained[index].value.coerceAtLeast(1f) / weightSum.toFloat())).dp
            }
            val maxWidth = maxWidths.getOrNull(index)
            // With a max width, the addition is capped at the headroom left. Without one, the full
            // share is allowed.
            val allowed = maxWidth?.let { maxOf(0.dp, it - constrained[index]) } ?: share
            val addition = minOf(share, allowed)
            if (addition > 0.dp) {
                constrained[index] = constrained[index] + addition
                assigned += addition
            }
            if (maxWidth == null || constrained[index] < maxWidth) {
                nextColumns += index
            }
        }
        // If no column could grow this pass, stopping here keeps the loop from spinning forever.
        if (assigned <= 0.dp) break
        remaining -= assigned
        // Columns that reached their max drop out. If all did, the list is rebuilt from every
        // column still under its max, explicit ones included.
        columns = nextColumns.ifEmpty { expandableColumns(constrained, preferFlexible = false) }
    }
    return constrained
}

/**
 * Uses the first usable value in this order: explicit min width, then width, then the default for
 * the column type.
 */
internal fun <T> NativeDataTableColumn<T>.resolvedBaseWidth(): Dp =
    minWidth.nativeDataTableSpecifiedWidthOrNull()
        ?: width.nativeDataTableSpecifiedWidthOrNull()
        ?: when (type) {
            NativeDataTableColumnType.Selection,
            NativeDataTableColumnType.Expand -> resolvedActionColumnWidth()
            NativeDataTableColumnType.Default -> NativeDataTableDefaultColumnWidth
        }

internal fun <T> NativeDataTableColumn<T>.resolvedMinWidthConstraint(): Dp? {
    val explicitMinWidth = minWidth.nativeDataTableSpecifiedWidthOrNull()
    if (explicitMinWidth != null) return explicitMinWidth
    return when (type) {
        NativeDataTableColumnType.Selection,
        NativeDataTableColumnType.Expand -> width.nativeDataTableSpecifiedWidthOrNull() ?: resolvedActionColumnWidth()
        // Default columns with no usable width get no minimum (null).
        NativeDataTableColumnType.Default -> width.nativeDataTableSpecifiedWidthOrNull()
    }
}

internal fun <T> NativeDataTableColumn<T>.resolvedActionColumnWidth(): Dp =
    if (type == NativeDataTableColumnType.Selection && selectionOptions.isNotEmpty()) {
        // A selection column with options is given a fixed 56dp instead of the shared action
        // width.
        56.dp
    } else {
        NativeDataTableDefaultActionColumnWidth
    }

/**
 * Unspecified, infinite, zero or negative widths all become null.
 */
internal fun Dp?.nativeDataTableSpecifiedWidthOrNull(): Dp? =
    this?.takeIf { it.isSpecified && it.value.isFinite() && it > 0.dp }

/**
 * Null gives the minimum, and a smaller request is raised to it.
 */
fun nativeDataTableResolvedRowHeight(requested: Dp?, minimum: Dp): Dp =
    requested?.coerceAtLeast(minimum) ?: minimum

internal fun <T> nativeDataTableFixedMetrics(
    columns: List<NativeDataTableResolvedColumn<T>>,
    density: Density,
): NativeDataTableFixedMetrics {
    // Each left-pinned column's offset is the summed pixel width of the left-pinned columns before
    // it. Widths 40 and 60 give offsets 0 and 40.
    var leftOffset = 0
    val left = mutableMapOf<Any, Int>()
    for (column in columns) {
        if (column.column.fixed != NativeDataTableFixed.Left) continue
        left[column.column.key] = leftOffset
        leftOffset += with(density) { column.width.roundToPx() }
    }
    var rightOffset = 0
    val right = mutableMapOf<Any, Int>()
    // Right-pinned offsets are summed from the end, so the last right-pinned column sits at 0.
    for (column in columns.asReversed()) {
        if (column.column.fixed != NativeDataTableFixed.Right) continue
        right[column.column.key] = rightOffset
        rightOffset += with(density) { column.width.roundToPx() }
    }
    return NativeDataTableFixedMetrics(
        leftOffsetsPx = left,
        rightOffsetsPx = right,
        contentWidthPx = columns.sumOf { with(density) { it.width.roundToPx() } },
    )
}

/**
 * Leaves come out in depth-first order, left to right, matching the order of the header leaf
 * indices.
 */
fun <T> nativeDataTableLeafColumns(columns: List<NativeDataTableColumn<T>>): List<NativeDataTableColumn<T>> =
    buildList {
        columns.forEach { column ->
            if (column.children.isEmpty()) {
                add(column)
            } else {
                addAll(nativeDataTableLeafColumns(column.children))
            }
        }
    }

fun <T> nativeDataTableHeaderRows(columns: List<NativeDataTableColumn<T>>): List<List<NativeDataTableHeaderCellInfo<T>>> {
    if (columns.isEmpty()) return emptyList()
    val maxDepth = nativeDataTableHeaderDepth(columns)
    val totalLeafCount = nativeDataTableLeafColumns(columns).size
    // There is one row per tree level.
    val rows = List(maxDepth) { mutableListOf<NativeDataTableHeaderCellInfo<T>>() }

    // Each top-level column starts at the running leaf index. The visit returns the number of
    // leaves it covers, which moves the start for the next column.
    var leafStart = 0
    columns.forEach { column ->
        val span = nativeDataTableHeaderRowsVisit(rows, maxDepth, totalLeafCount, column, 0, leafStart)
        leafStart += span
    }
    return rows.map { row ->
        val visible = mutableListOf<NativeDataTableHeaderCellInfo<T>>()
        // Cells covered by a preceding leaf spanning several leaves are skipped.
        var hiddenUntil = 0
        row.forEach { info ->
            if (info.leafStart >= hiddenUntil) {
                visible += info
                // Only leaf cells hide later cells; group cells never set hiddenUntil.
                if (info.isLeaf && info.leafSpan > 1) {
                    hiddenUntil = info.leafStart + info.leafSpan
                }
            }
        }
        visible
    }
}

/**
 * A leaf counts as depth 1 and an empty list as 0, so the result equals the number of header rows
 * needed.
 */
internal fun <T> nativeDataTableHeaderDepth(columns: List<NativeDataTableColumn<T>>): Int =
    columns.maxOfOrNull { column ->
        if (column.children.isEmpty()) 1 else 1 + nativeDataTableHeaderDepth(column.children)
    } ?: 0
