/*
 * Holds the data table's state transitions for sorting, paging and filtering, plus small mappers
 * from NativeSize and alignment to tokens and Compose values. The update functions share one
 * order: compute the next value, write it to the inner MutableState only when the caller does not
 * control that value, then notify any callbacks. Updates chain: a filter change runs
 * nativeDataTableUpdatePageAfterFilter, and a page-size change can clamp the current page, both
 * through nativeDataTableUpdatePage.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.TextUnit
import kotlin.math.hypot
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * By default the order cycles null → Ascend → Descend → null. customNextSortOrder replaces this
 * step, but a null result from it falls back to the default cycle. A null next order returns no
 * state, which clears this column's sort. Priority defaults to 0.
 */
internal fun <T> NativeDataTableColumn<T>.nativeDataTableNextSortState(
    current: NativeDataTableSortOrder?,
): NativeDataTableSortState? {
    val next = customNextSortOrder?.invoke(current) ?: when (current) {
        null -> NativeDataTableSortOrder.Ascend
        NativeDataTableSortOrder.Ascend -> NativeDataTableSortOrder.Descend
        NativeDataTableSortOrder.Descend -> null
    }
    return next?.let { NativeDataTableSortState(key, it, sorterPriority ?: 0) }
}

/**
 * requireUnconsumed = false lets a press start a row click even when a child already consumed the
 * down. The click fires only on a release that was not cancelled. Keying pointerInput on onClick
 * restarts the handler when a new lambda arrives.
 */
internal fun Modifier.nativeDataTableRowClick(onClick: () -> Unit): Modifier =
    pointerInput(onClick) {
        awaitEachGesture {
            // A press that is released without being cancelled counts as a click.
            awaitFirstDown(requireUnconsumed = false)
            if (waitForUpOrCancellation() != null) {
                onClick()
            }
        }
    }

/**
 * Straight-line distance computed in Double and then narrowed, so (0, 0) to (3, 4) gives 5.
 */
internal fun Offset.nativeDataTableDistanceTo(other: Offset): Float =
    hypot((x - other.x).toDouble(), (y - other.y).toDouble()).toFloat()

/**
 * Tiny has no tokens of its own and uses the Small values. The same holds for the header padding,
 * cell padding and row height below.
 */
internal fun NativeDataTableTokens.fontSize(size: NativeSize): TextUnit = when (size) {
    NativeSize.Tiny, NativeSize.Small -> fontSizeSmall
    NativeSize.Medium -> fontSizeMedium
    NativeSize.Large -> fontSizeLarge
}

internal fun NativeDataTableTokens.thPadding(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny, NativeSize.Small -> thPaddingSmall
    NativeSize.Medium -> thPaddingMedium
    NativeSize.Large -> thPaddingLarge
}

internal fun NativeDataTableTokens.tdPadding(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny, NativeSize.Small -> tdPaddingSmall
    NativeSize.Medium -> tdPaddingMedium
    NativeSize.Large -> tdPaddingLarge
}

internal fun NativeDataTableTokens.rowHeight(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny, NativeSize.Small -> rowHeightSmall
    NativeSize.Medium -> rowHeightMedium
    NativeSize.Large -> rowHeightLarge
}

/**
 * Left and Right map to Start and End, so alignment mirrors in right-to-left layouts. The same
 * holds for the horizontal and text alignments below.
 */
internal fun NativeDataTableAlign.toAlignment(): Alignment = when (this) {
    NativeDataTableAlign.Left -> Alignment.CenterStart
    NativeDataTableAlign.Center -> Alignment.Center
    NativeDataTableAlign.Right -> Alignment.CenterEnd
}

internal fun NativeDataTableAlign.toHorizontalAlignment(): Alignment.Horizontal = when (this) {
    NativeDataTableAlign.Left -> Alignment.Start
    NativeDataTableAlign.Center -> Alignment.CenterHorizontally
    NativeDataTableAlign.Right -> Alignment.End
}

internal fun NativeDataTableAlign.toTextAlign(): TextAlign = when (this) {
    NativeDataTableAlign.Left -> TextAlign.Start
    NativeDataTableAlign.Center -> TextAlign.Center
    NativeDataTableAlign.Right -> TextAlign.End
}

/**
 * toInt truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0. The rectangle can shrink by
 * up to a pixel on each edge.
 */
internal fun Rect.nativeDataTableToIntRect(): IntRect = IntRect(
    left = left.toInt(),
    top = top.toInt(),
    right = right.toInt(),
    bottom = bottom.toInt(),
)

/**
 * The inner sort list is written only when no sort columns are controlled. Both callbacks fire if
 * set: the single-sorter callback gets the first state, or null when no sort remains.
 */
internal fun nativeDataTableUpdateSort(
    sortStates: List<NativeDataTableSortState>,
    controlledSortColumns: List<*>,
    onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
    onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    innerSortStates: MutableState<List<NativeDataTableSortState>>,
    columnKey: Any?,
    next: NativeDataTableSortState?,
) {
    val nextSortStates = nativeDataTableNextSortStates(sortStates, columnKey, next)
    if (controlledSortColumns.isEmpty()) {
        innerSortStates.value = nextSortStates
    }
    onUpdateSorter?.invoke(nextSortStates.firstOrNull())
    onUpdateSorters?.invoke(nextSortStates)
}

internal fun nativeDataTableUpdatePage(
    pageCount: Int,
    pagination: NativeDataTablePagination?,
    innerPage: MutableState<Int>,
    next: Int,
) {
    // pageCount must be at least 1, because coerceIn throws on an empty range. With 5 pages, a
    // request for 7 gives 5 and a request for 0 gives 1.
    val safePage = next.coerceIn(1, pageCount)
    // A non-null pagination.page means the page is controlled, so only the callback learns of the
    // change. With no pagination, only the inner page is updated.
    if (pagination?.page == null) innerPage.value = safePage
    pagination?.onUpdatePage?.invoke(safePage)
}

internal fun nativeDataTableUpdatePageSize(
    pagination: NativeDataTablePagination?,
    remote: Boolean,
    treeDisplayRows: List<*>,
    currentPage: Int,
    innerPageSize: MutableState<Int>,
    pageCount: Int,
    innerPage: MutableState<Int>,
    next: Int,
) {
    // Sizes below 1 become 1, so the page-count calculation never divides by a zero or negative
    // size.
    val safeSize = next.coerceAtLeast(1)
    if (pagination?.pageSize == null) innerPageSize.value = safeSize
    pagination?.onUpdatePageSize?.invoke(safeSize)
    // Remote data counts the server's itemCount when it is given. Otherwise, and always for local
    // data, it counts the displayed tree rows.
    val nextItemCount = if (remote) {
        pagination?.itemCount ?: treeDisplayRows.size
    } else {
        treeDisplayRows.size
    }
    val nextPageCount = nativeDataTablePageCount(nextItemCount, safeSize)
    // When the current page is past the new last page, it jumps there. For example, page 8 becomes
    // the new last page after a larger size. That target is still clamped against the old
    // pageCount.
    if (currentPage > nextPageCount) {
        nativeDataTableUpdatePage(pageCount, pagination, innerPage, nextPageCount)
    }
}

internal fun <T> nativeDataTableUpdatePageAfterFilter(
    pagination: NativeDataTablePagination?,
    remote: Boolean,
    data: List<T>,
    leafColumns: List<NativeDataTableColumn<T>>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>?,
    expandedKeys: Set<Any>,
    currentPage: Int,
    pageSize: Int,
    paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    pageCount: Int,
    innerPage: MutableState<Int>,
    nextFilters: Map<Any, List<Any>>,
) {
    // Remote or unpaginated tables skip this step. Their page is left to the caller.
    if (pagination == null || remote) return
    // The count is taken after applying the next filters and flattening expanded tree rows, so
    // visible children count toward pages.
    val nextItemCount = nativeDataTableDisplayRows(
        nativeDataTableApplyFilters(data, leafColumns, nextFilters),
        rowKey,
        children,
        expandedKeys,
    ).size
    val nextPage = nativeDataTablePageAfterFilter(currentPage, nextItemCount, pageSize, paginationBehaviorOnFilter)
    // The page update runs only when the page actually changes, so unchanged filters send no page
    // callback.
    if (nextPage != currentPage) nativeDataTableUpdatePage(pageCount, pagination, innerPage, nextPage)
}

internal fun <T> nativeDataTableUpdateFilter(
    leafColumns: List<NativeDataTableColumn<T>>,
    innerFilters: SnapshotStateMap<Any, List<Any>>,
    onUpdateFilters: ((Map<Any, List<Any>>) -> Unit)?,
    pagination: NativeDataTablePagination?,
    remote: Boolean,
    data: List<T>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>?,
    expandedKeys: Set<Any>,
    currentPage: Int,
    pageSize: Int,
    paginationBehaviorOnFilter: NativeDataTablePaginationBehaviorOnFilter,
    pageCount: Int,
    innerPage: MutableState<Int>,
    columnKey: Any,
    values: List<Any>,
) {
    // A column with filterValues is controlled, so only uncontrolled columns, or a key matching no
    // column, update innerFilters. An empty list removes that entry.
    val column = leafColumns.firstOrNull { it.key == columnKey }
    if (column?.filterValues == null) {
        if (values.isEmpty()) innerFilters.remove(columnKey) else innerFilters[columnKey] = values
    }
    // Builds the full filter map across leaf columns. The changed column uses the new values, and
    // the others use their controlled values or inner entries, with empty lists dropped. For
    // controlled a=[x], clearing b gives {a: [x]}.
    val next = leafColumns.mapNotNull { col ->
        val filter = if (col.key == columnKey) values else col.filterValues ?: innerFilters[col.key].orEmpty()
        if (filter.isEmpty()) null else col.key to filter
    }.toMap()
    onUpdateFilters?.invoke(next)
    // The page adjustment uses the rebuilt map rather than innerFilters, so controlled columns and
    // the new values both affect the row count.
    nativeDataTableUpdatePageAfterFilter(
        pagination = pagination,
        remote = remote,
        data = data,
        leafColumns = leafColumns,
        rowKey = rowKey,
        children = children,
        expandedKeys = expandedKeys,
        currentPage = currentPage,
        pageSize = pageSize,
        paginationBehaviorOnFilter = paginationBehaviorOnFilter,
        pageCount = pageCount,
        innerPage = innerPage,
        nextFilters = next,
    )
}
