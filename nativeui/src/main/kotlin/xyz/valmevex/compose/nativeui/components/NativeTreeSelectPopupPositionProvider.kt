/*
 * Positions the tree select popup by converting its placement and passing that, along with the gap
 * and margin in pixels, to a follower provider that computes the position.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativeTreeSelectPopupPositionProvider(
    val placement: NativeSelectPlacement,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once from the constructor values, so any new setting requires a new instance, for
     * example one made with copy.
     */
    private val delegate: NativeFollowerPositionProvider = NativeFollowerPositionProvider(
        placement = placement.toNativeTreeSelectPopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
    )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ) = delegate.calculatePosition(
        anchorBounds = anchorBounds,
        windowSize = windowSize,
        layoutDirection = layoutDirection,
        popupContentSize = popupContentSize,
    )
}
