/*
 * Twelve placements: four sides, each on its own or with a Start or End variant.
 */
package xyz.valmevex.compose.nativeui.components

/** Popup 的位置。 */
public enum class NativeTimePickerPlacement {
    TopStart,
    Top,
    TopEnd,
    BottomStart,
    Bottom,
    BottomEnd,
    LeftStart,
    Left,
    LeftEnd,
    RightStart,
    Right,
    RightEnd,
}
