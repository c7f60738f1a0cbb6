/*
 * Holds one row together with its key, nesting depth, index and whether it has children.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDataTableDisplayRow<T>(
    val row: T,
    val key: Any,
    val depth: Int,
    val rowIndex: Int,
    val hasChildren: Boolean,
)
