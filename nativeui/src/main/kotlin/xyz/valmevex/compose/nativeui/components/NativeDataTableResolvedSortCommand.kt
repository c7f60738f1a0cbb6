/*
 * Holds a column key and its resolved sort state, which may be null.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDataTableResolvedSortCommand(
    val columnKey: Any,
    val state: NativeDataTableSortState?,
)
