/*
 * Lists twelve date picker placements and converts each to the NativePopupPlacement constant of
 * the same name, so picker callers use their own enum.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Each value is converted to a follower placement before positioning.
 */
enum class NativeDatePickerPlacement {
    /**
     * Names pair a side with an optional Start or End suffix.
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

/**
 * The when has no else branch, so a new enum value without a mapping fails to compile. Each value
 * maps one-to-one by name; for example, LeftEnd becomes NativePopupPlacement.LeftEnd.
 */
internal fun NativeDatePickerPlacement.toNativePopupPlacement(): NativePopupPlacement = when (this) {
    NativeDatePickerPlacement.TopStart -> NativePopupPlacement.TopStart
    NativeDatePickerPlacement.Top -> NativePopupPlacement.Top
    NativeDatePickerPlacement.TopEnd -> NativePopupPlacement.TopEnd
    NativeDatePickerPlacement.RightStart -> NativePopupPlacement.RightStart
    NativeDatePickerPlacement.Right -> NativePopupPlacement.Right
    NativeDatePickerPlacement.RightEnd -> NativePopupPlacement.RightEnd
    NativeDatePickerPlacement.BottomStart -> NativePopupPlacement.BottomStart
    NativeDatePickerPlacement.Bottom -> NativePopupPlacement.Bottom
    NativeDatePickerPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
    NativeDatePickerPlacement.LeftStart -> NativePopupPlacement.LeftStart
    NativeDatePickerPlacement.Left -> NativePopupPlacement.Left
    NativeDatePickerPlacement.LeftEnd -> NativePopupPlacement.LeftEnd
}
