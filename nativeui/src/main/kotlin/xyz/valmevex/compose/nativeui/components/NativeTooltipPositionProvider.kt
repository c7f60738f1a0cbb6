/*
 * Tooltip popup positioning that adapts tooltip settings to the shared follower positioning logic.
 * On construction it converts the tooltip placement to a popup placement and builds one
 * NativeFollowerPositionProvider with the gap, margin, flip flag and anchor bounds.
 * calculatePosition then forwards each call to that delegate unchanged, and the delegate can
 * report the placement it chose through onResolvedPlacement.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativeTooltipPositionProvider(
    val placement: NativeTooltipPlacement,
    val gap: Int,
    val margin: Int = 8,
    val flip: Boolean = true,
    val absoluteAnchorBounds: IntRect? = null,
    val onResolvedPlacement: (NativePopupPlacement) -> Unit,
) : PopupPositionProvider {
    /**
     * Built once per instance from the constructor values, so changing the placement or spacing
     * means creating a new provider.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gapPx = gap,
        marginPx = margin,
        absoluteAnchorBounds = absoluteAnchorBounds,
        flip = flip,
        onResolvedPlacement = onResolvedPlacement,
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
