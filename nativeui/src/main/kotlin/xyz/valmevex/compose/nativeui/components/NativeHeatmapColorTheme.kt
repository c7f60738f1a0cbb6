package xyz.valmevex.compose.nativeui.components

/**
 * Predefined color themes for heatmap cells.
 */
enum class NativeHeatmapColorTheme { Green, Blue, Orange, Purple, Red }
