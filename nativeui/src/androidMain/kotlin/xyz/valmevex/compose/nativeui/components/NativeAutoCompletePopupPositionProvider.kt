/*
 * Positions an autocomplete popup by converting its NativeAutoCompletePlacement to a popup
 * placement and passing each calculatePosition call to a NativeFollowerPositionProvider built with
 * the same gap and margin.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativeAutoCompletePopupPositionProvider(
    val placement: NativeAutoCompletePlacement,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * The delegate is not a constructor property, so it takes no part in the data class's equals
     * or hashCode.
     */
    private val delegate = NativeFollowerPositionProvider(placement.toNativePopupPlacement(), gapPx, marginPx)

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = delegate.calculatePosition(anchorBounds, windowSize, layoutDirection, popupContentSize)
}
