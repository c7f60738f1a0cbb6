/*
 * Lists twelve popup positions: four sides, each with Start, plain and End variants.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativePopupPlacement {
    BottomStart,
    Bottom,
    BottomEnd,
    TopStart,
    Top,
    TopEnd,
    RightStart,
    Right,
    RightEnd,
    LeftStart,
    Left,
    LeftEnd,
}
