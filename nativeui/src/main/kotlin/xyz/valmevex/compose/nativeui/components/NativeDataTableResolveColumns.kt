/*
 * Computes the final width of each data table column from declared widths, measured base widths,
 * min/max limits, user-resized widths and the space the table is given. The entry function gets a
 * target table width from nativeDataTableTargetWidth. It spreads that width over the columns with
 * nativeTableResolveColumnWidths, then constrains and fills the result with
 * nativeDataTableConstrainAndFillColumnWidths, and finally clamps each column once more. When any
 * column has been resized, the other columns keep the widths they would have without resizing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal fun <T> nativeDataTableResolveColumns(
    columns: List<NativeDataTableColumn<T>>,
    availableWidth: Dp?,
    minAvailableWidth: Dp? = null,
    density: Density,
    resizedWidths: Map<Any, Dp> = emptyMap(),
): List<NativeDataTableResolvedColumn<T>> {
    // Empty input returns an empty list before any width work.
    if (columns.isEmpty()) return emptyList()

    // Key to the stored resized width clamped to the column's own min/max, or null when none is
    // stored; with duplicate keys the later column's entry wins.
    val explicitResizedWidths = columns.associate { column ->
        column.key to resizedWidths[column.key].nativeDataTableSpecifiedWidthOrNull()?.let {
            nativeDataTableLimitColumnWidth(
                width = it,
                minWidth = column.minWidth,
                maxWidth = column.maxWidth,
            )
        }
    }
    // Priority per column: clamped resized width, then declared width, then the action column
    // width for non-Default types; Default columns with neither stay null so they take measured
    // space.
    val explicitWidths = columns.map { column ->
        explicitResizedWidths[column.key]
            ?: column.width.nativeDataTableSpecifiedWidthOrNull()
            ?: if (column.type == NativeDataTableColumnType.Default) null else column.resolvedActionColumnWidth()
    }
    val measuredBaseWidths = columns.map { it.resolvedBaseWidth() }
    // A resized width replaces both the minimum and maximum limits, fixing that column at exactly
    // that width.
    val minimumWidths = columns.map { column ->
        explicitResizedWidths[column.key] ?: column.resolvedMinWidthConstraint()
    }
    val maximumWidths = columns.map { column ->
        explicitResizedWidths[column.key] ?: column.maxWidth.nativeDataTableSpecifiedWidthOrNull()
    }
    // Non-finite, zero or negative widths count as not given, so the target falls back to natural
    // width.
    val resolvedAvailableWidth = availableWidth?.takeIf { it.value.isFinite() && it.value > 0f }
    val resolvedMinimumAvailableWidth = minAvailableWidth?.takeIf { it.value.isFinite() && it.value > 0f }
    val tableWidths = if (explicitResizedWidths.any { it.value != null }) {
        // Lay out the table as if nothing had been resized, then pin the resized columns to their widths.
        val fallbackExplicitWidths = columns.map { column ->
            column.width.nativeDataTableSpecifiedWidthOrNull()
                ?: if (column.type == NativeDataTableColumnType.Default) null else column.resolvedActionColumnWidth()
        }
        val fallbackMinimumWidths = columns.map { it.resolvedMinWidthConstraint() }
        val fallbackMaximumWidths = columns.map { it.maxWidth.nativeDataTableSpecifiedWidthOrNull() }
        val fallbackTargetWidth = nativeDataTableTargetWidth(
            explicitWidths = fallbackExplicitWidths,
            measuredBaseWidths = measuredBaseWidths,
            availableWidth = resolvedAvailableWidth,
            minAvailableWidth = resolvedMinimumAvailableWidth,
        )
        // The mapIndexed at the end pins only resized columns, leaving the rest at their unresized
        // layout.
        nativeDataTableConstrainAndFillColumnWidths(
            widths = nativeTableResolveColumnWidths(
                explicitWidths = fallbackExplicitWidths,
                intrinsicWidths = measuredBaseWidths,
                availableWidth = fallbackTargetWidth,
                density = density,
            ),
            minWidths = fallbackMinimumWidths,
            maxWidths = fallbackMaximumWidths,
            explicitWidths = fallbackExplicitWidths,
            availableWidth = fallbackTargetWidth,
        ).mapIndexed { index, width -> explicitResizedWidths[columns[index].key] ?: width }
    } else {
        val targetWidth = nativeDataTableTargetWidth(
            explicitWidths = explicitWidths,
            measuredBaseWidths = measuredBaseWidths,
            availableWidth = resolvedAvailableWidth,
            minAvailableWidth = resolvedMinimumAvailableWidth,
        )
        nativeDataTableConstrainAndFillColumnWidths(
            widths = nativeTableResolveColumnWidths(
                explicitWidths = explicitWidths,
                intrinsicWidths = measuredBaseWidths,
                availableWidth = targetWidth,
                density = density,
            ),
            minWidths = minimumWidths,
            maxWidths = maximumWidths,
            explicitWidths = explicitWidths,
            availableWidth = targetWidth,
        )
    }
    // Each width is clamped again; if the computed list is shorter than the columns, the declared
    // width or base width is used instead.
    return columns.mapIndexed { index, column ->
        val minConstraint = explicitResizedWidths[column.key] ?: column.resolvedMinWidthConstraint()
        val maxConstraint = explicitResizedWidths[column.key] ?: column.maxWidth
        NativeDataTableResolvedColumn(
            column = column,
            width = nativeDataTableLimitColumnWidth(
                width = (tableWidths.getOrElse(index) {
                    column.width.nativeDataTableSpecifiedWidthOrNull() ?: column.resolvedBaseWidth()
                }),
                minWidth = minConstraint,
                maxWidth = maxConstraint,
            ),
        )
    }
}

/**
 * Sums each column's explicit width, or its measured base width when null, then returns the
 * largest of that natural width and whichever available widths are given. Example: explicit [100,
 * null] with base [80, 50] gives 150; available 120 and min 200 yield 200; only available 300
 * yields 300.
 */
internal fun nativeDataTableTargetWidth(
    explicitWidths: List<Dp?>,
    measuredBaseWidths: List<Dp>,
    availableWidth: Dp?,
    minAvailableWidth: Dp?,
): Dp {
    val naturalWidth = measuredBaseWidths.indices.fold(0.dp) { acc, index ->
        acc + (explicitWidths.getOrNull(index) ?: measuredBaseWidths[index])
    }
    return when {
        // A missing minimum counts as 0.dp, so the result is never below the natural width.
        availableWidth != null -> maxOf(availableWidth, minAvailableWidth ?: 0.dp, naturalWidth)
        minAvailableWidth != null -> maxOf(minAvailableWidth, naturalWidth)
        else -> naturalWidth
    }
}
