/*
 * Places a message popup within the anchor bounds by placement: it picks a left, right or centred
 * x and a top or bottom y offset by paddings, then clamps both so the popup stays inside the
 * window.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class NativeMessagePopupPositionProvider(
    private val placement: NativeMessagePlacement,
    private val edgePaddingPx: Int,
    private val topPaddingPx: Int,
    private val bottomPaddingPx: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val anchorLeft = anchorBounds.left
        val anchorTop = anchorBounds.top
        val anchorRight = anchorBounds.right
        val anchorBottom = anchorBounds.bottom
        // Clamped at zero so inverted anchor bounds cannot skew the centred x.
        val anchorWidth = (anchorRight - anchorLeft).coerceAtLeast(0)

        val preferredX = when (placement) {
            NativeMessagePlacement.TopLeft, NativeMessagePlacement.BottomLeft ->
                anchorLeft + edgePaddingPx
            NativeMessagePlacement.TopRight, NativeMessagePlacement.BottomRight ->
                anchorRight - popupContentSize.width - edgePaddingPx
            // Example: anchor 0..400 with content 100 wide gives x = (400 - 100) / 2 = 150.
            NativeMessagePlacement.Top, NativeMessagePlacement.Bottom ->
                anchorLeft + (anchorWidth - popupContentSize.width) / 2
        }
        // Bottom placements put the popup's bottom edge bottomPaddingPx above the anchor's bottom.
        val preferredY = if (placement.isBottomPlacement()) {
            anchorBottom - popupContentSize.height - bottomPaddingPx
        } else {
            anchorTop + topPaddingPx
        }

        // The upper bound is held at zero or above, so a popup wider than the window still gets a
        // valid range and lands at x = 0.
        val x = preferredX.coerceIn(
            0,
            (windowSize.width - popupContentSize.width).coerceAtLeast(0),
        )
        val y = preferredY.coerceIn(
            0,
            (windowSize.height - popupContentSize.height).coerceAtLeast(0),
        )
        return IntOffset(x, y)
    }
}
