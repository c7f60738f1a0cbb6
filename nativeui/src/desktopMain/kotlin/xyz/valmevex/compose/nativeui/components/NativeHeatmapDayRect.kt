/*
 * Holds one heatmap cell's timestamp, nullable value, fill color, and its weekday, row and column
 * placement.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
internal data class NativeHeatmapDayRect(
    val timestamp: Long,
    val value: Double?,
    val color: Color,
    val dayOfWeek: Int,
    val rowIndex: Int,
    val colIndex: Int,
)
