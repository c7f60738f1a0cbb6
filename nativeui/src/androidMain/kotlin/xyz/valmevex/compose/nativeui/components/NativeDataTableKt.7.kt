/*
 * Computes a width for each data-table column from resized, configured, type-based, base, minimum
 * and maximum widths, fitted to a target total width. The public resolver builds per-column lists
 * of these values, asks the private target-width helper for the total to fill, and passes both to
 * shared resolve and fill helpers. When any column has a resized width, the other columns are laid
 * out as if no resize existed, and the resized columns then take back their own slots. Every
 * result is clamped once more to its column's limits.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Resolves the widths of the table columns, from explicit, base, minimum and maximum widths,
// fitted to the available width. Columns resized by the user keep their resized width.
fun <T> nativeDataTableResolveColumns(
    columns: List<NativeDataTableColumn<T>>,
    availableWidth: Dp?,
    minAvailableWidth: Dp? = null,
    density: Density,
    resizedWidths: Map<Any, Dp> = emptyMap()
): List<NativeDataTableResolvedColumn<T>> {
    // Empty input returns before any helper runs.
    if (columns.isEmpty()) return emptyList()
    // A resized width counts only when nativeDataTableSpecifiedWidthOrNull yields a value, and it
    // is then clamped to the column's min and max, so each entry is either a clamped width or
    // null.
    val resizedWidthMap = columns.associate { column ->
        column.key to resizedWidths[column.key]
            .nativeDataTableSpecifiedWidthOrNull()
            ?.let { nativeDataTableLimitColumnWidth(it, column.minWidth, column.maxWidth) }
    }
    // Order of preference is resized width, then configured width, then an action width for any
    // non-Default type; Default columns with neither stay null and share the remaining space.
    val explicitWidths = columns.map { column ->
        resizedWidthMap[column.key]
            ?: column.width.nativeDataTableSpecifiedWidthOrNull()
            ?: if (column.type == NativeDataTableColumnType.Default) null
            else resolvedActionColumnWidth(column)
    }
    val baseWidths = columns.map { resolvedBaseWidth(it) }
    // A resized column is pinned, because its min and max constraints both equal the resized
    // width.
    val minWidthConstraints = columns.map { column ->
        resizedWidthMap[column.key] ?: resolvedMinWidthConstraint(column)
    }
    val maxWidthConstraints = columns.map { column ->
        resizedWidthMap[column.key]
            ?: column.maxWidth.nativeDataTableSpecifiedWidthOrNull()
    }
    // Non-finite or non-positive widths count as unknown, so they cannot shrink the target.
    val knownAvailableWidth = availableWidth?.takeIf { it.value.isFinite() && it > 0.dp }
    val minimumAvailableWidth = minAvailableWidth?.takeIf { it.value.isFinite() && it > 0.dp }
    val priorityColumnIndices = columns.indices.filter { resizedWidthMap[columns[it].key] != null }
    val adjustedWidths = if (priorityColumnIndices.isEmpty()) {
        val availableWidthValue = nativeDataTableTargetWidth(
            explicitWidths = explicitWidths,
            baseWidths = baseWidths,
            knownAvailableWidth = knownAvailableWidth,
            minimumAvailableWidth = minimumAvailableWidth
        )
        nativeDataTableConstrainAndFillColumnWidths(
            widths = nativeTableResolveColumnWidths(
                configuredWidths = explicitWidths,
                baseWidths = baseWidths,
                availableWidth = availableWidthValue,
                density = density
            ),
            minWidths = minWidthConstraints,
            maxWidths = maxWidthConstraints,
            explicitWidths = explicitWidths,
            targetWidth = availableWidthValue
        )
    } else {
        // These lists ignore resized widths, so the other columns get the share they would have
        // without any resize; the resized widths then replace their slots, so the final total can
        // differ from the target.
        val fairExplicitWidths = columns.map { column ->
            column.width.nativeDataTableSpecifiedWidthOrNull()
                ?: if (column.type == NativeDataTableColumnType.Default) null
                else resolvedActionColumnWidth(column)
        }
        val fairMinWidths = columns.map { resolvedMinWidthConstraint(it) }
        val fairMaxWidths = columns.map { it.maxWidth.nativeDataTableSpecifiedWidthOrNull() }
        val availableWidthValue = nativeDataTableTargetWidth(
            explicitWidths = fairExplicitWidths,
            baseWidths = baseWidths,
            knownAvailableWidth = knownAvailableWidth,
            minimumAvailableWidth = minimumAvailableWidth
        )
        nativeDataTableConstrainAndFillColumnWidths(
            widths = nativeTableResolveColumnWidths(
                configuredWidths = fairExplicitWidths,
                baseWidths = baseWidths,
                availableWidth = availableWidthValue,
                density = density
            ),
            minWidths = fairMinWidths,
            maxWidths = fairMaxWidths,
            explicitWidths = fairExplicitWidths,
            targetWidth = availableWidthValue
        ).mapIndexed { index, width ->
            resizedWidthMap[columns[index].key] ?: width
        }
    }
    return columns.mapIndexed { index, column ->
        val resizedWidth = resizedWidthMap[column.key]
        val minConstraint = resizedWidth ?: resolvedMinWidthConstraint(column)
        val maxConstraint = resizedWidth ?: column.maxWidth
        // getOrElse covers a result list shorter than the columns, falling back to the configured
        // or base width.
        val width = adjustedWidths.getOrElse(index) {
            column.width.nativeDataTableSpecifiedWidthOrNull()
                ?: resolvedBaseWidth(column)
        }
        NativeDataTableResolvedColumn(
            column = column,
            width = nativeDataTableLimitColumnWidth(
                width = width,
                minWidth = minConstraint,
                maxWidth = maxConstraint
            )
        )
    }
}

private fun nativeDataTableTargetWidth(
    explicitWidths: List<Dp?>,
    baseWidths: List<Dp>,
    knownAvailableWidth: Dp?,
    minimumAvailableWidth: Dp?
): Dp {
    // Sum of each column's explicit width, or its base width when none is set. Example: explicit
    // [100, null] and base [80, 60] give 160.
    val minimumWidth = baseWidths.indices.fold(0.dp) { total, index ->
        total + (explicitWidths.getOrNull(index) ?: baseWidths[index])
    }
    // The target is never below that sum. With the sum at 160: known 300 and minimum 200 give 300;
    // no known width and minimum 200 give 200; neither gives 160.
    return when {
        knownAvailableWidth != null -> maxOf(
            knownAvailableWidth,
            minimumAvailableWidth ?: 0.dp,
            minimumWidth
        )
        minimumAvailableWidth != null -> maxOf(minimumAvailableWidth, minimumWidth)
        else -> minimumWidth
    }
}
