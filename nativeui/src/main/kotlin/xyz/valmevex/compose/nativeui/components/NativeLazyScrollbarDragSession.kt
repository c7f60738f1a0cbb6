/*
 * Immutable value grouping thumb offset, thumb height and scroll limits.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeLazyScrollbarDragSession(
    val startThumbOffsetPx: Int,
    val maxOffsetPx: Int,
    val maxScrollPx: Float,
    val thumbHeightPx: Int,
)
