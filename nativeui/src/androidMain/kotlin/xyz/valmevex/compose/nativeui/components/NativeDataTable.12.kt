/*
 * Filtering, sorting, tree flattening, key collection, selection toggling and cell-span lookup for
 * a data table, all as pure functions over row lists that return new lists or sets. Filters and
 * sorters find their column by key among the columns returned by nativeDataTableLeafColumns. Tree
 * helpers walk rows depth-first through the children lambda. Selection cascading reuses
 * nativeDataTableAllKeys to gather a subtree's keys.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Compares the string forms of column values, with null as an empty string, so numbers order
 * lexically: 10 sorts before 9 because "10" < "9".
 */
private fun <T> nativeDataTableDefaultComparator(column: NativeDataTableColumn<T>): Comparator<T> =
    Comparator { a, b ->
        val av = column.value(a)?.toString().orEmpty()
        val bv = column.value(b)?.toString().orEmpty()
        av.compareTo(bv)
    }

/**
 * 按筛选应用数据. [filters] 为 columnKey -> 选中值集合(列未出现在 Map 中视为无筛选); 集合为空视为无筛选.
 * 列有自定义 [NativeDataTableColumn.filter] 谓词时优先使用; 列未配置筛选选项时按值字符串相等比较,
 * 否则值相等或值字符串包含所选字符串即匹配. 不修改原数据.
 */
fun <T> nativeDataTableApplyFilters(
    data: List<T>,
    columns: List<NativeDataTableColumn<T>>,
    filters: Map<Any, List<Any>>,
): List<T> {
    // With no filters the input list itself is returned, not a copy.
    if (filters.isEmpty()) return data
    val leaf = nativeDataTableLeafColumns(columns)
    return data.filter { row ->
        filters.all { (key, wanted) ->
            if (wanted.isEmpty()) return@all true
            // A filter whose key matches no column is ignored rather than excluding rows.
            val column = leaf.firstOrNull { it.key == key } ?: return@all true
            fun matches(f: Any): Boolean {
                val customFilter = column.filter
                // A custom predicate receives the selected value and the row, and fully decides
                // the match.
                if (customFilter != null) return customFilter(f, row)
                if (column.filterOptions.isEmpty() && column.filter == null) {
                    // Without filter options, only exact string equality matches: value 12 with
                    // selection "1" fails here, but passes the contains check below.
                    return column.value(row)?.toString() == f.toString()
                }
                return column.value(row) == f || (column.value(row)?.toString()?.contains(f.toString()) ?: false)
            }
            when (column.filterMode) {
                // Or keeps the row if any selected value matches; And requires every selected
                // value to match.
                NativeDataTableFilterMode.Or -> wanted.any(::matches)
                NativeDataTableFilterMode.And -> wanted.all(::matches)
            }
        }
    }
}

/**
 * 按单个排序状态对数据排序. 列无 [NativeDataTableColumn.sorter] 时原样返回;
 * [NativeDataTableSortOrder.Descend] 时反转排序结果. 不修改原数据.
 */
fun <T> nativeDataTableApplySorter(
    data: List<T>,
    columns: List<NativeDataTableColumn<T>>,
    sortState: NativeDataTableSortState?,
): List<T> {
    if (sortState == null) return data
    // An unknown column key or a column without a sorter leaves the order untouched.
    val column = nativeDataTableLeafColumns(columns).firstOrNull { it.key == sortState.columnKey } ?: return data
    val sorter = column.sorter ?: return data
    val out = data.sortedWith(sorter)
    // asReversed returns a reversed view of the sorted list, so rows that compare equal also
    // appear in reverse order under Descend.
    return if (sortState.order == NativeDataTableSortOrder.Descend) out.asReversed() else out
}

/** 多字段排序: 按优先级(值高优先)逐级比较, 任一优先级比较非 0 即作为结果. 不修改原数据. */
fun <T> nativeDataTableApplySorters(
    data: List<T>,
    columns: List<NativeDataTableColumn<T>>,
    sortStates: List<NativeDataTableSortState>,
): List<T> {
    if (sortStates.isEmpty()) return data
    val leaf = nativeDataTableLeafColumns(columns)
    val comparators = sortStates.mapNotNull { state ->
        val column = leaf.firstOrNull { it.key == state.columnKey } ?: return@mapNotNull null
        // Unlike single-column sorting, a column without a sorter still sorts, using the
        // string-based default comparator.
        val sorter = column.sorter ?: nativeDataTableDefaultComparator(column)
        state to sorter
    }.sortedByDescending { (state, _) -> state.priority }
    if (comparators.isEmpty()) return data
    return data.sortedWith { a, b ->
        for ((state, c) in comparators) {
            val cmp = c.compare(a, b)
            // Descend negates only its own level, so each column keeps an independent direction.
            if (cmp != 0) return@sortedWith if (state.order == NativeDataTableSortOrder.Descend) -cmp else cmp
        }
        0
    }
}

/** 将树形行展平为可见显示行. 仅展开节点的子行进入结果. */
internal fun <T> nativeDataTableDisplayRows(
    data: List<T>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>,
    expandedKeys: Set<Any>,
): List<NativeDataTableDisplayRow<T>> {
    val out = arrayListOf<NativeDataTableDisplayRow<T>>()
    fun visit(list: List<T>, indent: Int) {
        list.forEachIndexed { i, item ->
            val childList = children(item)
            val key = rowKey(item)
            val last = i == list.lastIndex
            // Holds one false entry per ancestor level, so its size equals indent.
            val parentHasChildren = ArrayList<Boolean>(indent).apply {
                for (j in 0 until indent) add(false)
            }
            out += NativeDataTableDisplayRow(
                row = item, key = key, indent = indent, isLast = last,
                expanded = key in expandedKeys, hasChildrenList = parentHasChildren,
            )
            // Children are emitted right after their parent only when the parent is expanded, so
            // collapsed subtrees are skipped entirely.
            if (childList.isNotEmpty() && key in expandedKeys) visit(childList, indent + 1)
        }
    }
    visit(data, 0)
    return out
}

/** 收集全树所有行 key(含子行). */
internal fun <T> nativeDataTableAllKeys(
    data: List<T>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>,
): List<Any> {
    val out = arrayListOf<Any>()
    fun visit(list: List<T>) {
        // Pre-order walk: each key precedes its descendants' keys, and all levels are visited
        // regardless of expansion.
        list.forEach { item -> out += rowKey(item); visit(children(item)) }
    }
    visit(data)
    return out
}

/** 收集全树所有行数据(含子行). */
internal fun <T> nativeDataTableAllRows(
    data: List<T>,
    children: (T) -> List<T>,
): List<T> {
    val out = arrayListOf<T>()
    fun visit(list: List<T>) {
        list.forEach { item -> out += item; visit(children(item)) }
    }
    visit(data)
    return out
}

/**
 * Computes the checked key set after a row's checkbox changes, honoring single mode, the loading
 * state and cascading to descendants.
 */
internal fun <T> nativeDataTableSelectionKeysAfterToggle(
    row: T,
    rowKey: Any,
    rowKeyOf: (T) -> Any,
    checkedKeys: Set<Any>,
    checked: Boolean,
    selectionMode: NativeDataTableSelectionMode,
    children: (T) -> List<T>,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    loading: Boolean = false,
): Set<Any> {
    // The data model has no per-node "hasChildren is known but not loaded" marker,
    // so allowCheckingNotLoaded does not change the result.
    val composeHasNoUnloadedMarker = allowCheckingNotLoaded
    // While loading, toggles are ignored and the current set is returned.
    if (loading) return checkedKeys
    if (selectionMode == NativeDataTableSelectionMode.Single) {
        // Single mode replaces the whole selection instead of adding to it.
        return if (checked) setOf(rowKey) else emptySet()
    }
    if (!cascade) {
        return if (checked) checkedKeys + rowKey else checkedKeys - rowKey
    }
    // With cascade, the row and its whole subtree are added or removed together, using keys from
    // rowKeyOf.
    val affected = nativeDataTableAllKeys(listOf(row), rowKeyOf, children).toSet()
    val safeAffected = affected.ifEmpty { setOf(rowKey) }
    return if (checked) checkedKeys + safeAffected else checkedKeys - safeAffected
}

/**
 * 单元格合并(spans)解析: 返回起始于该行的单元格(列号, colSpan, rowSpan). 被上方单元格 rowSpan 覆盖
 * 的位置不产出, 即跳过不绘制.
 */
internal fun <T> nativeDataTableCellSpans(
    columns: List<NativeDataTableResolvedColumn<T>>,
    rows: List<NativeDataTableDisplayRow<T>>,
    rowOrdinal: Int,
    allowRowSpan: Boolean,
): List<NativeDataTableCellSpan> {
    // Occupancy is rebuilt for all rows on every call.
    val occ = nativeDataTableSpanOccupancy(columns, rows, allowRowSpan)
    // Entries starting on an earlier row and spanning into this one are dropped, so only cells
    // originating in this row are returned.
    return (occ.getOrNull(rowOrdinal) ?: emptyList()).filter { it.rowOrdinal == rowOrdinal }.map { NativeDataTableCellSpan(it.columnIndex, it.colSpan, it.rowSpan) }
}
