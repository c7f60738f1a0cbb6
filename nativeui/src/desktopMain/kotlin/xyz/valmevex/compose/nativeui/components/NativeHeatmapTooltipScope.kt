package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import java.time.LocalDate

/**
 * Scope passed to a heatmap tooltip. Exposes the bucket's [timestamp], its [value]
 * (null when the bucket has none), and the [date] the bucket represents.
 */
@Immutable
data class NativeHeatmapTooltipScope(
  val timestamp: Long,
  val value: Double?,
  val date: LocalDate,
)
