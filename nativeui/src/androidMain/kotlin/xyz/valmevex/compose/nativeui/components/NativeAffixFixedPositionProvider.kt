/*
 * Places a popup at a fixed window x, with its y chosen by edge, then clamps both so the popup
 * stays inside the window where it fits.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativeAffixFixedPositionProvider(
    val xPx: Int,
    val edge: NativeAffixEdge,
    val topPx: Int,
    val bottomPx: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // This is the largest origin that keeps the popup fully inside. A window 1080 wide with a
        // popup 300 wide gives maxX 780, so xPx 900 becomes 780. A popup wider than the window is
        // pinned at 0.
        val maxX = (windowSize.width - popupContentSize.width).coerceAtLeast(0)
        val maxY = (windowSize.height - popupContentSize.height).coerceAtLeast(0)
        val y = when (edge) {
            NativeAffixEdge.Top -> topPx
            // Top and Bottom take topPx and bottomPx as the window y of the popup's top and lower edge.
            NativeAffixEdge.Bottom -> bottomPx - popupContentSize.height
            // None ignores both offsets and pins the popup to the window top.
            NativeAffixEdge.None -> 0
        }
        return IntOffset(
            x = xPx.coerceIn(0, maxX),
            y = y.coerceIn(0, maxY),
        )
    }
}
