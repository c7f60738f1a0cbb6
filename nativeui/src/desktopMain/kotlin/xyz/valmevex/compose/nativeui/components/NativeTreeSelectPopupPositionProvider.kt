/*
 * Positions the tree-select popup by converting the select placement to a follower placement and
 * delegating every calculatePosition call to a NativeFollowerPositionProvider that uses the same
 * gap and margin in pixels.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private data class NativeTreeSelectPopupPositionProvider(
    val placement: NativeSelectPlacement,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * This is built once per instance; data-class equality compares only placement, gap and
     * margin, not this delegate.
     */
    private val delegate =
        NativeFollowerPositionProvider(
            placement = placement.toNativeTreeSelectPopupPlacement(),
            gapPx = gapPx,
            marginPx = marginPx,
        )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = delegate.calculatePosition(anchorBounds, windowSize, layoutDirection, popupContentSize)
}
