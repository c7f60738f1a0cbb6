/*
 * Holds layout constants, a remembered controller factory and two pure helpers: one turns a
 * requested scroll position into a row index plus offset within that row, the other checks a sort
 * request against the leaf columns.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

private val NativeDataTableEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
private val NativeDataTableDefaultColumnWidth = 120.dp
private val NativeDataTableDefaultActionColumnWidth = 48.dp

private val NativeDataTableSelectionMenuWidth = 148.dp

@Composable
public fun rememberNativeDataTableController(): NativeDataTableController = remember {
  NativeDataTableController()
}

public fun nativeDataTableVirtualScrollTarget(
  rowOffsetsPx: List<Int>,
  requestedTopPx: Int,
): NativeDataTableVirtualScrollTarget {
  // With fewer than two offsets there is nothing to search, so the target is the top.
  if (rowOffsetsPx.size <= 1) {
    return NativeDataTableVirtualScrollTarget(rowIndex = 0, rowOffsetPx = 0)
  }
  val clampedTop = requestedTopPx.coerceIn(0, rowOffsetsPx.last().coerceAtLeast(0))

  // Binary search for the last row whose start offset is at or before the clamped top.
  var low = 0
  // The final entry only bounds the clamp and is never returned as a row.
  var high = rowOffsetsPx.lastIndex - 1
  while (low < high) {
    // Rounding the middle up keeps the loop moving when low becomes middle; offsets [0,40,100,160]
    // with top 70 give row 1, offset 30.
    val middle = (low + high + 1) ushr 1
    if (rowOffsetsPx[middle] <= clampedTop) {
      low = middle
    } else {
      high = middle - 1
    }
  }
  return NativeDataTableVirtualScrollTarget(
    rowIndex = low,
    rowOffsetPx = (clampedTop - rowOffsetsPx[low]).coerceAtLeast(0),
  )
}

public fun <T> nativeDataTableResolveControllerSortCommand(
  columns: List<NativeDataTableColumn<T>>,
  columnKey: Any,
  order: NativeDataTableSortOrder?,
): NativeDataTableResolvedSortCommand? {
  // An unknown key, a non-Default column or a column with neither sortable nor a sorter yields
  // null.
  val column =
    nativeDataTableLeafColumns(columns).firstOrNull {
      it.key == columnKey &&
        it.type == NativeDataTableColumnType.Default &&
        (it.sortable || it.sorter != null)
    } ?: return null
  return NativeDataTableResolvedSortCommand(
    columnKey = column.key,
    sortState = order?.let { NativeDataTableSortState(column.key, it, column.sorterPriority ?: 0) },
  )
}
