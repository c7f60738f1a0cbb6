/*
 * Table pagination settings: page, size, page count and item count are nullable and default to
 * null, while defaultPage and defaultPageSize are 1 and 10.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * Compose treats instances as unchanging, so the list and callbacks must not change once built.
 */
@Immutable
data class NativeDataTablePagination(
    val page: Int? = null,
    val defaultPage: Int = 1,
    val pageSize: Int? = null,
    val defaultPageSize: Int = 10,
    val pageCount: Int? = null,
    val itemCount: Int? = null,
    val showSizePicker: Boolean = false,
    val pageSizes: List<Int> = listOf(10, 20, 30, 40),
    val onUpdatePage: ((Int) -> Unit)? = null,
    val onUpdatePageSize: ((Int) -> Unit)? = null,
)
