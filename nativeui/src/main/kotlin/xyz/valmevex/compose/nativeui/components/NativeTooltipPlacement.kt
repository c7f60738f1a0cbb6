package xyz.valmevex.compose.nativeui.components

/**
 * Placement option for NativeTooltip (12 values).
 */
enum class NativeTooltipPlacement {
    TopStart, Top, TopEnd,
    RightStart, Right, RightEnd,
    BottomStart, Bottom, BottomEnd,
    LeftStart, Left, LeftEnd
}

/**
 * Which side of the trigger the tooltip panel appears on.
 */
internal enum class NativeTooltipSide { Top, Right, Bottom, Left }
