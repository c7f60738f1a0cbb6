/*
 * Direction in which a column's rows are sorted: ascending or descending.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 当前列的排序方向。
 */
public enum class NativeDataTableSortOrder {
    Ascend,
    Descend,
}
