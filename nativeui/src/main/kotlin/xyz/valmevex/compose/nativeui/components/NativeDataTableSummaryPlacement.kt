/*
 * Whether the summary row sits above or below the table body.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 总结行的位置。
 */
public enum class NativeDataTableSummaryPlacement {
    Top,
    Bottom,
}
