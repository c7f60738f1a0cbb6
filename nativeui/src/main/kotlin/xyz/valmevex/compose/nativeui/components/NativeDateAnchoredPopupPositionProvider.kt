/*
 * Places a date popup below a fixed anchor rectangle by forwarding every calculatePosition call to
 * a follower provider with Bottom placement. As a data class, instances built with equal anchor,
 * gap and margin compare equal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private data class NativeDateAnchoredPopupPositionProvider(
    val anchorRect: IntRect,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once from the constructor values, so changing the anchor, gap or margin needs a new
     * provider.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = NativePopupPlacement.Bottom,
        gapPx = gapPx,
        marginPx = marginPx,
        anchorRect = anchorRect,
    )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset =
        delegate.calculatePosition(anchorBounds, windowSize, layoutDirection, popupContentSize)
}
