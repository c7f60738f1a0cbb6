/*
 * Names one month label and how many heatmap columns it spans.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeHeatmapMonthLabel(
    val name: String,
    val colSpan: Int,
)
