package xyz.valmevex.compose.nativeui.components

/**
 * Placement option for NativePopover (12 values).
 */
enum class NativePopoverPlacement {
    /**
     * Each row is one side of the trigger, with Start, centre and End alignment along it.
     */
    TopStart, Top, TopEnd,
    RightStart, Right, RightEnd,
    BottomStart, Bottom, BottomEnd,
    LeftStart, Left, LeftEnd
}
