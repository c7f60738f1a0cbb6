package xyz.valmevex.compose.nativeui.components

/** A heatmap label — its [label] text and whether it is [visible]. */
internal data class NativeHeatmapWeekLabel(val label: String, val visible: Boolean)
