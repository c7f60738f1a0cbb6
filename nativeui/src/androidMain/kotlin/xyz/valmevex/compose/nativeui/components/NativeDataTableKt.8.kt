/*
 * Works out column widths, header rows and offsets for a data table. The widths function clamps
 * each column to its limits and then spreads any leftover space over columns that can still grow,
 * until the target is met. The remaining functions pick a column's base width, its minimum and the
 * action-column width, resolve row height, turn fixed columns into pixel offsets and flatten
 * nested column groups into leaf lists and header rows.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified

fun nativeDataTableConstrainAndFillColumnWidths(
    widths: List<Dp>,
    minWidths: List<Dp?>,
    maxWidths: List<Dp?>,
    explicitWidths: List<Dp?>,
    targetWidth: Dp,
): List<Dp> {
    // An empty width list returns an empty result, so min and max lists need not match its length.
    if (widths.isEmpty()) return emptyList()
    val constrained = widths.mapIndexed { index, width ->
        nativeDataTableLimitColumnWidth(
            width = width,
            minWidth = minWidths.getOrNull(index),
            maxWidth = maxWidths.getOrNull(index),
        )
    }.toMutableList()
    var remaining = targetWidth - constrained.totalWidth()
    // Columns are never shrunk: if the clamped total already meets or exceeds the target, the
    // clamped widths are returned as they are.
    if (remaining <= 0.dp) return constrained

    // Extra space goes to columns without an explicit width first, or to every
    // expandable column if there are none. It is shared in proportion to the current
    // widths and handed out again until it is used up or no column can grow.
    var expandable = constrained.expandableColumns(explicitWidths, maxWidths, preferFlexible = true)
    if (expandable.isEmpty()) {
        expandable = constrained.expandableColumns(explicitWidths, maxWidths, preferFlexible = false)
    }
    // The 0.01 dp threshold stops the loop from chasing float residue left by the proportional
    // split.
    while (remaining > 0.01.dp && expandable.isNotEmpty()) {
        // Each weight is at least 1, so a zero-width column still gets a share instead of dividing
        // by a zero total.
        val totalWeight = expandable.sumOf { index -> constrained[index].value.coerceAtLeast(1f).toDouble() }
        var distributed = 0.dp
        val nextExpandable = mutableListOf<Int>()
        expandable.forEachIndexed { orderIndex, columnIndex ->
            val allocation = if (orderIndex == expandable.lastIndex) {
                // The last column takes whatever this pass has not handed out, including shares
                // that capped columns could not take. For example, with 30 dp left and widths 100
                // and 200, the first column gets 10 dp and the last gets 20 dp.
                remaining - distributed
            } else {
                val currentWeight = constrained[columnIndex].value.coerceAtLeast(1f)
                (remaining.value * (currentWeight / totalWeight.toFloat())).dp
            }
            val maxWidth = maxWidths.getOrNull(columnIndex)
            // Without a maximum the column takes its full share; with one it takes at most the gap
            // to it, or zero if it is already past it.
            val maxAllocation = maxWidth?.let { max ->
                maxOf(0.dp, max - constrained[columnIndex])
            } ?: allocation
            val actual = minOf(allocation, maxAllocation)
            if (actual > 0.dp) {
                constrained[columnIndex] = constrained[columnIndex] + actual
                distributed += actual
            }
            val hasReachedMax = maxWidth != null && constrained[columnIndex] >= maxWidth
            if (!hasReachedMax) nextExpandable += columnIndex
        }
        // A pass that adds nothing, such as when every column in the set is at its maximum, ends
        // the loop so it cannot spin forever.
        if (distributed <= 0.dp) break
        remaining -= distributed
        // When every column in this pass has hit its maximum, the candidates are rebuilt from the
        // broader, non-preferring set.
        expandable = nextExpandable.ifEmpty {
            constrained.expandableColumns(explicitWidths, maxWidths, preferFlexible = false)
        }
    }
    return constrained
}

/**
 * The lookup order is a usable minWidth, then a usable width, then a default that depends on the
 * column type.
 */
private fun <T> NativeDataTableColumn<T>.resolvedBaseWidth(): Dp =
    minWidth.nativeDataTableSpecifiedWidthOrNull()
        ?: width.nativeDataTableSpecifiedWidthOrNull()
        ?: when (type) {
            NativeDataTableColumnType.Selection,
            NativeDataTableColumnType.Expand -> resolvedActionColumnWidth()
            NativeDataTableColumnType.Default -> NativeDataTableDefaultColumnWidth
        }

private fun <T> NativeDataTableColumn<T>.resolvedMinWidthConstraint(): Dp? {
    val explicitMinWidth = minWidth.nativeDataTableSpecifiedWidthOrNull()
    if (explicitMinWidth != null) return explicitMinWidth
    return when (type) {
        // Action columns always get a minimum width, falling back to the action default.
        NativeDataTableColumnType.Selection,
        NativeDataTableColumnType.Expand -> width.nativeDataTableSpecifiedWidthOrNull() ?: resolvedActionColumnWidth()
        NativeDataTableColumnType.Default -> width.nativeDataTableSpecifiedWidthOrNull()
    }
}

private fun <T> NativeDataTableColumn<T>.resolvedActionColumnWidth(): Dp =
    if (type == NativeDataTableColumnType.Selection && selectionOptions.isNotEmpty()) {
        // A selection column that has selection options uses this fixed width instead of the
        // shared action default.
        56.dp
    } else {
        NativeDataTableDefaultActionColumnWidth
    }

// Returns the width only when it is specified, finite and positive.
private fun Dp?.nativeDataTableSpecifiedWidthOrNull(): Dp? =
    this?.takeIf { it.isSpecified && it.value.isFinite() && it > 0.dp }

/**
 * A missing request gives the minimum, and a smaller request is raised to it. For example, a
 * request of 20 dp with a minimum of 32 dp gives 32 dp.
 */
fun nativeDataTableResolvedRowHeight(requested: Dp?, minimum: Dp): Dp =
    requested?.coerceAtLeast(minimum) ?: minimum

fun <T> nativeDataTableFixedMetrics(
    columns: List<NativeDataTableResolvedColumn<T>>,
    density: Density,
): NativeDataTableFixedMetrics {
    // Left offsets accumulate from the start, right offsets from the end.
    var left = 0
    val leftOffsets = mutableMapOf<Any, Int>()
    columns.forEach { resolved ->
        if (resolved.column.fixed == NativeDataTableFixed.Left) {
            leftOffsets[resolved.column.key] = left
            // Each width is rounded to pixels on its own, so offsets and the total are sums of
            // rounded values. A repeated column key keeps only the offset written last.
            left += with(density) { resolved.width.roundToPx() }
        }
    }
    var right = 0
    val rightOffsets = mutableMapOf<Any, Int>()
    columns.asReversed().forEach { resolved ->
        if (resolved.column.fixed == NativeDataTableFixed.Right) {
            // The rightmost right-fixed column gets offset 0.
            rightOffsets[resolved.column.key] = right
            right += with(density) { resolved.width.roundToPx() }
        }
    }
    return NativeDataTableFixedMetrics(
        leftOffsets,
        rightOffsets,
        columns.sumOf { with(density) { it.width.roundToPx() } },
    )
}

/**
 * Leaves come back depth-first, in their declared order.
 */
fun <T> nativeDataTableLeafColumns(columns: List<NativeDataTableColumn<T>>): List<NativeDataTableColumn<T>> =
    columns.flatMap { column ->
        if (column.children.isEmpty()) listOf(column) else nativeDataTableLeafColumns(column.children)
    }

fun <T> nativeDataTableHeaderRows(columns: List<NativeDataTableColumn<T>>): List<List<NativeDataTableHeaderCellInfo<T>>> {
    if (columns.isEmpty()) return emptyList()
    val maxDepth = nativeDataTableHeaderDepth(columns)
    val totalLeafCount = nativeDataTableLeafColumns(columns).size
    // There is one row per header level, and each row starts empty.
    val rows = List(maxDepth) { mutableListOf<NativeDataTableHeaderCellInfo<T>>() }
    var leafStart = 0
    columns.forEach { column ->
        val span = visit(rows, maxDepth, totalLeafCount, column, 0, leafStart)
        // Each top-level column's returned span moves the start leaf for the next one.
        leafStart += span
    }
    // Cells covered by a leaf spanning several leaves are dropped from the row.
    return rows.map { row ->
        val visible = mutableListOf<NativeDataTableHeaderCellInfo<T>>()
        var hiddenUntil = 0
        row.forEach { info ->
            if (info.leafStart >= hiddenUntil) {
                visible.add(info)
                if (info.isLeaf && info.leafSpan > 1) {
                    hiddenUntil = info.leafStart + info.leafSpan
                }
            }
        }
        visible
    }
}

/**
 * An empty list has depth 0 and a leaf counts as 1. A group with only leaf children therefore has
 * depth 2.
 */
private fun <T> nativeDataTableHeaderDepth(columns: List<NativeDataTableColumn<T>>): Int =
    columns.maxOfOrNull { column ->
        if (column.children.isEmpty()) 1 else 1 + nativeDataTableHeaderDepth(column.children)
    } ?: 0
