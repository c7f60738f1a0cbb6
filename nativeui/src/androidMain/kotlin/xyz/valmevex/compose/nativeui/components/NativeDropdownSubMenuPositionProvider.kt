/*
 * Positions a submenu popup by passing every calculatePosition call straight to a
 * NativeFollowerPositionProvider set to RightStart placement with the given pixel gap and margin.
 * As a data class, two providers with equal gap and margin compare equal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private data class NativeDropdownSubMenuPositionProvider(
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once from the constructor values, which are read-only, so the delegate stays the same
     * for the provider's lifetime.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = NativePopupPlacement.RightStart,
        gapPx = gapPx,
        marginPx = marginPx,
    )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        return delegate.calculatePosition(
            anchorBounds = anchorBounds,
            windowSize = windowSize,
            layoutDirection = layoutDirection,
            popupContentSize = popupContentSize,
        )
    }
}
