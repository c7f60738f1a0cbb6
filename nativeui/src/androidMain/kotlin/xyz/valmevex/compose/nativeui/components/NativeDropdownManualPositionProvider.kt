package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Positions a dropdown popup at fixed window coordinates.
 *
 * @property placement Side of the anchor used as the popup origin.
 * @property xPx Window X coordinate of the anchor reference point.
 * @property yPx Window Y coordinate of the anchor reference point.
 * @property gapPx Distance between the anchor and popup edge.
 * @property marginPx Minimum distance kept between the popup and window edges.
 * @property onResolvedPlacement Callback receiving the resolved popup placement.
 */
private data class NativeDropdownManualPositionProvider(
    val placement: NativeDropdownPlacement,
    val xPx: Int,
    val yPx: Int,
    val gapPx: Int,
    val marginPx: Int,
    val onResolvedPlacement: (NativePopupPlacement) -> Unit,
) : PopupPositionProvider {
    /**
     * Calculates the popup position with placement-specific alignment and bounded clamping.
     *
     * @param anchorBounds Anchor bounds supplied by the popup positioning system.
     * @param windowSize Window size used to keep the popup visible.
     * @param layoutDirection Current layout direction.
     * @param popupContentSize Measured popup content size.
     * @return The clamped popup position in window coordinates.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // The requested placement is always reported unchanged, with no flipping, and anchorBounds
        // and layoutDirection are not used.
        onResolvedPlacement(placement.toNativePopupPlacement())

        // Start variants put the popup's left edge at xPx, and End variants put its right edge
        // there. No horizontal gap is applied.
        val preferredX = when (placement) {
            NativeDropdownPlacement.TopStart,
            NativeDropdownPlacement.BottomStart,
            NativeDropdownPlacement.RightStart,
            NativeDropdownPlacement.Right,
                -> xPx
            NativeDropdownPlacement.TopEnd,
            NativeDropdownPlacement.BottomEnd,
            NativeDropdownPlacement.LeftStart,
            NativeDropdownPlacement.Left,
                -> xPx - popupContentSize.width
            // Centered horizontally: xPx 200 and width 120 give x 140.
            NativeDropdownPlacement.Top,
            NativeDropdownPlacement.Bottom,
                -> xPx - popupContentSize.width / 2
            NativeDropdownPlacement.RightEnd,
                -> xPx
            NativeDropdownPlacement.LeftEnd,
                -> xPx - popupContentSize.width
        }
        // Only Top and Bottom variants apply gapPx. Side variants align the popup's top, center or
        // bottom to yPx.
        val preferredY = when (placement) {
            NativeDropdownPlacement.TopStart,
            NativeDropdownPlacement.TopEnd,
            NativeDropdownPlacement.Top,
                -> yPx - popupContentSize.height - gapPx
            NativeDropdownPlacement.BottomStart,
            NativeDropdownPlacement.BottomEnd,
            NativeDropdownPlacement.Bottom,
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

        // The upper bound is raised to at least marginPx so coerceIn never gets a maximum below
        // its minimum, which would throw. A popup wider than the window minus both margins is
        // pinned at marginPx. For example, with window 300, popup 290 and margin 8, the maximum 2
        // becomes 8.
        return IntOffset(
            x = preferredX.coerceIn(
                minimumValue = marginPx,
                maximumValue = (windowSize.width - popupContentSize.width - marginPx).coerceAtLeast(marginPx),
            ),
            y = preferredY.coerceIn(
                minimumValue = marginPx,
                maximumValue = (windowSize.height - popupContentSize.height - marginPx).coerceAtLeast(marginPx),
            ),
        )
    }
}
