/*
 * Positions a select popup by handing all the work to a follower position provider. The placement
 * is converted to the tree-select placement type, and the gap and margin pixels are passed through
 * unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativeSelectPopupPositionProvider(
    val placement: NativeSelectPlacement,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once per instance from the constructor values. Because those values are all the data
     * class compares, two providers with equal placement, gap and margin are equal.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativeTreeSelectPopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
    )

    /**
     * Passes all four arguments unchanged to the delegate and returns its offset.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset =
        delegate.calculatePosition(anchorBounds, windowSize, layoutDirection, popupContentSize)
}
