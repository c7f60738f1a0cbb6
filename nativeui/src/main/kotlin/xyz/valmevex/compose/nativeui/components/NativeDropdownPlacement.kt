/*
 * Lists twelve placements, pairing each of four sides with start, centre or end.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDropdownPlacement {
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
