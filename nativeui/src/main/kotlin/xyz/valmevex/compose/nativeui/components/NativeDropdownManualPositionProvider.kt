/*
 * Places a dropdown popup around a fixed pixel point (xPx, yPx). The placement picks which edge,
 * corner or midpoint of the popup meets that point, and gapPx moves top and bottom placements away
 * from it vertically. The result is then clamped into the window.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * As a data class, providers built from equal parameters compare equal.
 */
internal data class NativeDropdownManualPositionProvider(
    val placement: NativeDropdownPlacement,
    val xPx: Int,
    val yPx: Int,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Start-aligned and right-side placements put the popup's left edge at xPx. Centered ones
        // shift it by half the width, so xPx 100 with width 40 gives 80. End-aligned and left-side
        // ones put the right edge at xPx.
        val preferredX =
            when (placement) {
                NativeDropdownPlacement.TopStart,
                NativeDropdownPlacement.BottomStart,
                NativeDropdownPlacement.RightStart,
                NativeDropdownPlacement.Right,
                -> xPx
                NativeDropdownPlacement.Top,
                NativeDropdownPlacement.Bottom,
                -> xPx - popupContentSize.width / 2
                NativeDropdownPlacement.TopEnd,
                NativeDropdownPlacement.BottomEnd,
                NativeDropdownPlacement.LeftStart,
                NativeDropdownPlacement.Left,
                -> xPx - popupContentSize.width
                // RightEnd and LeftEnd follow the same horizontal rule as the other right-side and
                // left-side placements.
                NativeDropdownPlacement.RightEnd,
                -> xPx
                NativeDropdownPlacement.LeftEnd,
                -> xPx - popupContentSize.width
            }
        // Top placements end gapPx above yPx, and bottom ones start gapPx below it. Side
        // placements get no gap and line up their top, middle or bottom with yPx.
        val preferredY =
            when (placement) {
                NativeDropdownPlacement.TopStart,
                NativeDropdownPlacement.Top,
                NativeDropdownPlacement.TopEnd,
                -> yPx - popupContentSize.height - gapPx
                NativeDropdownPlacement.BottomStart,
                NativeDropdownPlacement.Bottom,
                NativeDropdownPlacement.BottomEnd,
                -> yPx + gapPx
                NativeDropdownPlacement.RightStart,
                NativeDropdownPlacement.LeftStart,
                -> yPx
                NativeDropdownPlacement.Right,
                NativeDropdownPlacement.Left,
                -> yPx - popupContentSize.height / 2
                NativeDropdownPlacement.RightEnd,
                NativeDropdownPlacement.LeftEnd,
                -> yPx - popupContentSize.height
            }
        // Keep the popup inside the window, at least marginPx away from its edges.
        val clampedX =
            preferredX.coerceIn(
                minimumValue = marginPx,
                maximumValue = (windowSize.width - popupContentSize.width - marginPx).coerceAtLeast(marginPx),
            )
        // On both axes, a popup larger than the window minus both margins raises the upper bound
        // to marginPx, so coerceIn gets a valid range and the popup is pinned at marginPx. For
        // example, window 300, popup 320 and margin 8 give 8.
        val clampedY =
            preferredY.coerceIn(
                minimumValue = marginPx,
                maximumValue = (windowSize.height - popupContentSize.height - marginPx).coerceAtLeast(marginPx),
            )
        return IntOffset(clampedX, clampedY)
    }
}
