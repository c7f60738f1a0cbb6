/*
 * Internal record of a column key, its x and y position, width, and optional fixed side.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDataTableHeaderPlacement(
    val columnKey: Any,
    val x: Int,
    val y: Int,
    val width: Int,
    val fixed: NativeDataTableFixed?
)
