/*
 * Holds a row, its index and integer x and y for a context menu.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDataTableContextMenuScope<T>(
    val row: T,
    val rowIndex: Int,
    val x: Int,
    val y: Int,
)
