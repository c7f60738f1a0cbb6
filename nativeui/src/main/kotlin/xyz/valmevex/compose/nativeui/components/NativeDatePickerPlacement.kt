package xyz.valmevex.compose.nativeui.components

/**
 * Each value is converted to a follower placement before positioning.
 */
enum class NativeDatePickerPlacement {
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
