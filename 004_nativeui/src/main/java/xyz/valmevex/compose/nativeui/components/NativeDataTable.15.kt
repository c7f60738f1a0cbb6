package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

public fun <T> nativeDataTableResolveColumns(
    columns: List<NativeDataTableColumn<T>>,
    availableWidth: Dp?,
    minAvailableWidth: Dp? = null,
    density: Density,
    resizedWidths: Map<Any, Dp> = emptyMap(),
): List<NativeDataTableResolvedColumn<T>> {
    if (columns.isEmpty()) return emptyList()

    // User-resized widths are clamped to the column's own min/max before any other use.
    val explicitResizedWidths = columns.associate { column ->
        column.key to nativeDataTableSpecifiedWidthOrNull(resizedWidths[column.key])?.let {
            nativeDataTableLimitColumnWidth(
                width = it.value,
                minWidth = column.minWidth,
                maxWidth = column.maxWidth,
            )
        }
    }
    val explicitWidths = columns.map { column ->
        explicitResizedWidths[column.key]
            ?: nativeDataTableSpecifiedWidthOrNull(column.width)
            ?: if (column.type == NativeDataTableColumnType.Default) null else resolvedActionColumnWidth(column)
    }
    val measuredBaseWidths = columns.map { resolvedBaseWidth(it) }
    // A resized column uses its resized width as both its minimum and its maximum, fixing it
    // exactly.
    val minimumWidths = columns.map { column ->
        explicitResizedWidths[column.key] ?: resolvedMinWidthConstraint(column)
    }
    val maximumWidths = columns.map { column ->
        explicitResizedWidths[column.key] ?: nativeDataTableSpecifiedWidthOrNull(column.maxWidth)
    }
    // Unbounded, NaN, zero or negative widths count as absent, so the target falls back to the
    // natural width.
    val resolvedAvailableWidth = availableWidth?.takeIf { it.value.isFinite() && it.value > 0f }
    val resolvedMinimumAvailableWidth = minAvailableWidth?.takeIf { it.value.isFinite() && it.value > 0f }
    val tableWidths = if (explicitResizedWidths.any { it.value != null }) {
        // Lay out the table as if nothing had been resized, then pin the resized columns to their widths.
        val fallbackExplicitWidths = columns.map { column ->
            nativeDataTableSpecifiedWidthOrNull(column.width)
                ?: if (column.type == NativeDataTableColumnType.Default) null else resolvedActionColumnWidth(column)
        }
        val fallbackMinimumWidths = columns.map { resolvedMinWidthConstraint(it) }
        val fallbackMaximumWidths = columns.map { nativeDataTableSpecifiedWidthOrNull(it.maxWidth) }
        val fallbackTargetWidth = nativeDataTableTargetWidth(
            explicitWidths = fallbackExplicitWidths,
            measuredBaseWidths = measuredBaseWidths,
            availableWidth = resolvedAvailableWidth,
            minAvailableWidth = resolvedMinimumAvailableWidth,
        )
        // Using the unresized inputs keeps the other columns' widths stable while one column is
        // dragged.
        nativeDataTableConstrainAndFillColumnWidths(
            widths = nativeTableResolveColumnWidths(
                widths = fallbackExplicitWidths,
                baseWidths = measuredBaseWidths,
                maxWidth = fallbackTargetWidth,
                density = density,
            ),
            minimumWidths = fallbackMinimumWidths,
            maximumWidths = fallbackMaximumWidths,
            explicitWidths = fallbackExplicitWidths,
            targetWidth = fallbackTargetWidth,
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
                widths = explicitWidths,
                baseWidths = measuredBaseWidths,
                maxWidth = targetWidth,
                density = density,
            ),
            minimumWidths = minimumWidths,
            maximumWidths = maximumWidths,
            explicitWidths = explicitWidths,
            targetWidth = targetWidth,
        )
    }
    return columns.mapIndexed { index, column ->
        val minConstraint = explicitResizedWidths[column.key] ?: resolvedMinWidthConstraint(column)
        val maxConstraint = explicitResizedWidths[column.key] ?: column.maxWidth
        NativeDataTableResolvedColumn(
            column = column,
            width = nativeDataTableLimitColumnWidth(
                width = (tableWidths.getOrElse(index) {
                    nativeDataTableSpecifiedWidthOrNull(column.width) ?: resolvedBaseWidth(column)
                }).value,
                minWidth = minConstraint,
                maxWidth = maxConstraint,
            ),
        )
    }
}

private fun nativeDataTableTargetWidth(
    explicitWidths: List<Dp?>,
    measuredBaseWidths: List<Dp>,
    availableWidth: Dp?,
    minAvailableWidth: Dp?,
): Dp {
    // Natural width is the explicit width per column, else its measured base width. Example:
    // explicit [100dp, null] and base [80dp, 60dp] give 160dp.
    val naturalWidth = measuredBaseWidths.indices.fold(0.dp) { acc, index ->
        acc + (explicitWidths.getOrNull(index) ?: measuredBaseWidths[index])
    }
    return when {
        // The target never drops below the natural width, so a narrow container overflows rather
        // than squeezing columns. Example: natural 160dp with 120dp available gives 160dp; with
        // 300dp available it gives 300dp.
        availableWidth != null -> maxOf(availableWidth, minAvailableWidth ?: 0.dp, naturalWidth)
        minAvailableWidth != null -> maxOf(minAvailableWidth, naturalWidth)
        else -> naturalWidth
    }
}
