/*
 * Placements that name a side of the anchor, each with Start, plain and End variants.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeAutoCompletePlacement {
    TopStart,
    Top,
    TopEnd,
    RightStart,
    Right,
    RightEnd,
    BottomStart,
    Bottom,
    BottomEnd,
    LeftStart,
    Left,
    LeftEnd,
}
