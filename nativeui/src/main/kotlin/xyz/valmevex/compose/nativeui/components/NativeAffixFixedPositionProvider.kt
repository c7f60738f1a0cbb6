/*
 * Places a popup at a fixed window x and at a y chosen by the pinned edge. It then clamps both
 * values so the popup stays inside the window. The anchor bounds and layout direction are never
 * read.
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
        // coerceAtLeast(0) keeps the range below non-empty, so coerceIn cannot throw. For example,
        // window width 300 and content width 400 give maxX 0, so x becomes 0.
        val maxX = (windowSize.width - popupContentSize.width).coerceAtLeast(0)
        val maxY = (windowSize.height - popupContentSize.height).coerceAtLeast(0)
        val y = when (edge) {
            NativeAffixEdge.Top -> topPx
            // topPx and bottomPx are the window y of the popup's top and bottom edges: bottomPx
            // 700 and content 100 give y 600.
            NativeAffixEdge.Bottom -> bottomPx - popupContentSize.height
            // With no edge, the popup sits at the window top.
            NativeAffixEdge.None -> 0
        }
        // Clamping runs after the edge rule, so a bottom y that goes negative, such as bottomPx 50
        // with content 100, still ends at 0.
        return IntOffset(
            x = xPx.coerceIn(0, maxX),
            y = y.coerceIn(0, maxY),
        )
    }
}
