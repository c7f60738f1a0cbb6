package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * A single heatmap data point.
 *
 * @property timestamp Time in milliseconds (epoch).
 * @property value Numeric value, or null.
 */
@Immutable
data class NativeHeatmapDataItem(
    val timestamp: Long,
    val value: Double? = null
)
