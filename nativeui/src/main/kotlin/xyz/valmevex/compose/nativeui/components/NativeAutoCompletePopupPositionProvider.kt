/*
 * Adapts an autocomplete placement into a popup position provider. Every position calculation is
 * forwarded to a follower provider built from the same placement, gap and margin.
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
) : androidx.compose.ui.window.PopupPositionProvider {
    /**
     * Built once at construction; data-class equality ignores it and compares only placement, gap
     * and margin.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
    )

    /**
     * Passes all four arguments through unchanged.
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
