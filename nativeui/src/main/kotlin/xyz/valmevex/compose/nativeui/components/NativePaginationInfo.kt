/*
 * Snapshot of pagination state: current page, page size, page count, item index range and total.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativePaginationInfo(
    val page: Int,
    val pageSize: Int,
    val pageCount: Int,
    val startIndex: Int,
    val endIndex: Int,
    val itemCount: Int,
)
