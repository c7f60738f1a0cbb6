package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Delegates dropdown placement to the shared native follower positioner.
 *
 * @property placement Requested dropdown placement.
 * @property gapPx Distance between the anchor and popup edge.
 * @property marginPx Minimum distance kept between the popup and window edges.
 * @property offsetXPx Horizontal offset passed to the follower positioner.
 * @property offsetYPx Vertical offset passed to the follower positioner.
 * @property flip Whether the positioner may flip to an opposite side when needed.
 * @property onResolvedPlacement Callback receiving the resolved popup placement.
 */
private data class NativeDropdownPopupPositionProvider(
    val placement: NativeDropdownPlacement,
    val gapPx: Int,
    val marginPx: Int,
    val offsetXPx: Int,
    val offsetYPx: Int,
    val flip: Boolean,
    val onResolvedPlacement: (NativePopupPlacement) -> Unit,
) : PopupPositionProvider {
    /**
     * Native follower positioner that performs the actual calculation.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
        offset = NativeFollowerOffset(x = offsetXPx, y = offsetYPx),
        layoutAnimation = 2,
        flip = flip,
        onResolvedPlacement = onResolvedPlacement,
    )

    /**
     * Forwards the calculation to the native follower provider.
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
