/*
 * Holds a row index and pixel offset for scrolling the virtual table.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDataTableVirtualScrollTarget(
    val index: Int,
    val offsetPx: Int,
)
