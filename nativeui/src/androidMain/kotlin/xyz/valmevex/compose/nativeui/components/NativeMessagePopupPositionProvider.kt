/*
 * Positions a message popup inside its anchor's bounds according to a NativeMessagePlacement, then
 * clamps it to the window. Horizontally, left and right placements are inset from the anchor's
 * matching side by edgePaddingPx, while Top and Bottom are centred. Vertically, bottom placements
 * end bottomPaddingPx above the anchor's bottom edge, and all others start topPaddingPx below its
 * top. The layout direction is ignored, so the left and right placements do not flip for
 * right-to-left layouts.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private class NativeMessagePopupPositionProvider(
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

        // A reversed rectangle counts as zero width.
        val anchorWidth = (anchorRight - anchorLeft).coerceAtLeast(0)

        val xPreferred =
            when (placement) {
                NativeMessagePlacement.TopLeft,
                NativeMessagePlacement.BottomLeft,
                -> anchorLeft + edgePaddingPx

                NativeMessagePlacement.TopRight,
                NativeMessagePlacement.BottomRight,
                -> anchorRight - popupContentSize.width - edgePaddingPx

                NativeMessagePlacement.Top,
                NativeMessagePlacement.Bottom,
                -> anchorLeft + (anchorWidth - popupContentSize.width) / 2
            }

        val yPreferred =
            if (placement.isBottomPlacement()) {
                anchorBottom - popupContentSize.height - bottomPaddingPx
            } else {
                anchorTop + topPaddingPx
            }

        // The coerceAtLeast(0) keeps the range valid, so a popup larger than the window is pinned
        // at 0. For example, a 300-wide window, a 100-wide popup and xPreferred 250 give x = 200.
        val x = xPreferred.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
        val y = yPreferred.coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))

        return IntOffset(x, y)
    }
}
