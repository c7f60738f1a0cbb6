package xyz.valmevex.compose.nativeui.components

/**
 * Predefined size variants for heatmap cells.
 */
enum class NativeHeatmapSize { Small, Medium, Large }
