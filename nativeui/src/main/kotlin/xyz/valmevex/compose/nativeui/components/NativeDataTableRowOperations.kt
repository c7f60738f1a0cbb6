/*
 * Filters, sorts, flattens and selects data-table rows, and each function returns a new list or
 * set without changing its inputs. Filtering and sorting find columns by key among the leaf
 * columns from nativeDataTableLeafColumns. Display rows come from a depth-first walk that enters
 * only expanded rows. Cascading selection walks the whole subtree through nativeDataTableAllKeys.
 */
package xyz.valmevex.compose.nativeui.components

fun <T> nativeDataTableApplyFilters(
    data: List<T>,
    columns: List<NativeDataTableColumn<T>>,
    filters: Map<Any, List<Any>>,
): List<T> {
    // An empty filter map returns the same list instance, not a copy.
    if (filters.isEmpty()) return data
    val leafColumns = nativeDataTableLeafColumns(columns)
    return data.filter { row ->
        filters.all { (key, values) ->
            if (values.isEmpty()) return@all true
            // A filter key with no matching leaf column lets every row through.
            val column = leafColumns.firstOrNull { it.key == key } ?: return@all true
            val matches = { value: Any ->
                val filter = column.filter
                when {
                    // A custom filter alone decides. For example, a cell of 42 with the value "4"
                    // fails the exact-text branch below but passes the last branch through
                    // substring matching.
                    filter != null -> filter(value, row)
                    column.filterOptions.isEmpty() && column.filter == null ->
                        column.value(row)?.toString() == value.toString()
                    else -> column.value(row) == value || column.value(row)?.toString()?.contains(value.toString()) == true
                }
            }
            // In Or mode a row passes if any selected value matches; in And mode every selected
            // value must match.
            when (column.filterMode) {
                NativeDataTableFilterMode.Or -> values.any(matches)
                NativeDataTableFilterMode.And -> values.all(matches)
            }
        }
    }
}

fun <T> nativeDataTableApplySorter(
    data: List<T>,
    columns: List<NativeDataTableColumn<T>>,
    sortState: NativeDataTableSortState?,
): List<T> {
    if (sortState == null) return data
    val column = nativeDataTableLeafColumns(columns).firstOrNull { it.key == sortState.columnKey } ?: return data
    // A column without a sorter leaves the order unchanged here, while nativeDataTableApplySorters
    // falls back to the default comparator.
    val comparator = column.sorter ?: return data
    val sorted = data.sortedWith(comparator)
    // Reversing the ascending result also reverses the order of rows that compare equal.
    return if (sortState.order == NativeDataTableSortOrder.Descend) sorted.asReversed() else sorted
}

fun <T> nativeDataTableApplySorters(
    data: List<T>,
    columns: List<NativeDataTableColumn<T>>,
    sortStates: List<NativeDataTableSortState>,
): List<T> {
    if (sortStates.isEmpty()) return data
    val leafColumns = nativeDataTableLeafColumns(columns)
    val comparators = sortStates.mapNotNull { state ->
        val column = leafColumns.firstOrNull { it.key == state.columnKey } ?: return@mapNotNull null
        state to (column.sorter ?: nativeDataTableDefaultComparator(column))
    }.sortedByDescending { (state, _) -> state.priority }
    if (comparators.isEmpty()) return data
    return data.sortedWith { left, right ->
        for ((state, comparator) in comparators) {
            val result = comparator.compare(left, right)
            // Descend is applied to each state separately, so the sort keys can mix directions.
            if (result != 0) return@sortedWith if (state.order == NativeDataTableSortOrder.Descend) -result else result
        }
        0
    }
}

internal fun <T> nativeDataTableDefaultComparator(column: NativeDataTableColumn<T>): Comparator<T> =
    Comparator { left, right ->
        val leftText = column.value(left)?.toString().orEmpty()
        val rightText = column.value(right)?.toString().orEmpty()
        leftText.compareTo(rightText)
    }

fun <T> nativeDataTableDisplayRows(
    data: List<T>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>?,
    expandedKeys: Set<Any>,
): List<NativeDataTableDisplayRow<T>> {
    val rows = mutableListOf<NativeDataTableDisplayRow<T>>()

    fun visit(items: List<T>, depth: Int) {
        for (item in items) {
            val key = rowKey(item)
            val itemChildren = children(item)
            val expanded = key in expandedKeys
            // rowIndex is the row's position in the flattened output. hasChildren is true even
            // when the child list is empty.
            rows += NativeDataTableDisplayRow(item, key, depth, rowIndex = rows.size, hasChildren = itemChildren != null)
            // Descendants of a collapsed row are left out entirely.
            if (expanded && itemChildren != null) visit(itemChildren, depth + 1)
        }
    }

    visit(data, 0)
    return rows
}

fun <T> nativeDataTableAllKeys(
    data: List<T>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>?,
): List<Any> {
    val keys = mutableListOf<Any>()

    fun visit(items: List<T>) {
        for (item in items) {
            keys += rowKey(item)
            val itemChildren = children(item)
            // Unlike the display walk, this visits every descendant whether or not it is expanded,
            // in pre-order.
            if (itemChildren != null) visit(itemChildren)
        }
    }

    visit(data)
    return keys
}

fun <T> nativeDataTableSelectionKeysAfterToggle(
    row: T,
    rowKey: Any,
    rowKeyOf: (T) -> Any,
    checkedKeys: Set<Any>,
    checked: Boolean,
    selectionMode: NativeDataTableSelectionMode,
    children: (T) -> List<T>?,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    loading: Boolean = false,
): Set<Any> {
    // Compose nodes carry no unloaded marker, so allowCheckingNotLoaded has no effect here.
    @Suppress("UNUSED_VARIABLE")
    val composeHasNoUnloadedMarker = allowCheckingNotLoaded
    // While loading, a toggle leaves the selection unchanged.
    if (loading) return checkedKeys
    if (selectionMode == NativeDataTableSelectionMode.Single) {
        // Single mode replaces the whole set with at most this one key.
        return if (checked) setOf(rowKey) else emptySet()
    }
    if (!cascade) return if (checked) checkedKeys + rowKey else checkedKeys - rowKey
    // Cascading adds or removes the row and all of its descendants.
    val affected = nativeDataTableAllKeys(listOf(row), rowKeyOf, children).toSet().ifEmpty { setOf(rowKey) }
    return if (checked) checkedKeys + affected else checkedKeys - affected
}

internal fun <T> nativeDataTableCellSpans(
    columns: List<NativeDataTableResolvedColumn<T>>,
    rows: List<NativeDataTableDisplayRow<T>>,
    rowOrdinal: Int,
    allowRowSpan: Boolean,
): List<NativeDataTableCellSpan> {
    val occupancy = nativeDataTableSpanOccupancy(columns, rows, allowRowSpan)
    // Only placements anchored on this row are kept, so cells covered from another row produce no
    // span.
    return (occupancy.getOrNull(rowOrdinal) ?: emptyList())
        .filter { it.rowOrdinal == rowOrdinal }
        .map { placement ->
            NativeDataTableCellSpan(
                columnIndex = placement.columnIndex,
                colSpan = placement.colSpan,
                rowSpan = placement.rowSpan,
            )
        }
}
