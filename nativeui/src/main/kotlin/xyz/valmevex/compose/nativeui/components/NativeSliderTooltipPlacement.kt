/*
 * Enumerates four placements, one for each side: top, right, bottom and left.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeSliderTooltipPlacement {
    Top,
    Right,
    Bottom,
    Left,
}
