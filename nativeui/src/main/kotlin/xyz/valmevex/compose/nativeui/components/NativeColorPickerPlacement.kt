package xyz.valmevex.compose.nativeui.components

/** Preferred placement of the color picker panel relative to its trigger. */
enum class NativeColorPickerPlacement {
    /**
     * Each entry goes through toNativePopupPlacement, so a new entry needs a mapping there.
     */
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
