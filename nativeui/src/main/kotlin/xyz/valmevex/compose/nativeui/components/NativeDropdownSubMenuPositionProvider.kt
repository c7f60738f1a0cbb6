/*
 * Places a submenu popup by passing every position request to a follower provider that is fixed at
 * RightStart and built from this provider's gap and margin in pixels.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativeDropdownSubMenuPositionProvider(
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once for each instance from the constructor values; since it is declared in the class
     * body, equals, hashCode and copy ignore it and use only gapPx and marginPx.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = NativePopupPlacement.RightStart,
        gapPx = gapPx,
        marginPx = marginPx,
    )

    /**
     * Passes all four arguments to the delegate unchanged, so any handling of layout direction
     * comes from the delegate alone.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = delegate.calculatePosition(
        anchorBounds = anchorBounds,
        windowSize = windowSize,
        layoutDirection = layoutDirection,
        popupContentSize = popupContentSize,
    )
}
