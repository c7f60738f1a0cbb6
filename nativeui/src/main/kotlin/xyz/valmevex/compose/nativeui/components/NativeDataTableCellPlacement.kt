/*
 * Pairs a column key with its x offset, width and optional fixed mode.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDataTableCellPlacement(
    val columnKey: Any,
    val x: Int,
    val width: Int,
    val fixed: NativeDataTableFixed?,
)
