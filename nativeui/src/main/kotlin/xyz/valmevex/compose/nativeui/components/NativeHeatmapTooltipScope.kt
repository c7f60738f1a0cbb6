package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * Data holder for heatmap tooltip content.
 */
@Immutable
data class NativeHeatmapTooltipScope(
    val timestamp: Long,
    val value: Double?,
    val date: NativeHeatmapDate,
)
