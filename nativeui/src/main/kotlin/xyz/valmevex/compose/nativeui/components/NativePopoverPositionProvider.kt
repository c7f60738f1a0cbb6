/*
 * Turns popover settings into one follower provider, created once with the instance and then used
 * for every position query. Equal data-class fields give equal providers, but the callback lambda
 * only compares equal when it is the same reference.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Positions the popover by delegating to [NativeFollowerPositionProvider]
 * with the placement mapped to a [NativePopupPlacement].
 */
internal data class NativePopoverPositionProvider(
    val placement: NativePopoverPlacement,
    val gapPx: Int,
    val shadowInsetPx: Int,
    val overlap: Boolean,
    val marginPx: Int = 8,
    val flip: Boolean,
    val absoluteAnchorBounds: IntRect?,
    val onResolvedPlacementChanged: (NativePopupPlacement) -> Unit,
) : PopupPositionProvider {
    /**
     * Built once at construction, so changing any setting needs a new provider. shadowInsetPx is
     * passed as the content inset, and the delegate reports its resolved placement through the
     * callback.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
        absoluteAnchorBounds = absoluteAnchorBounds,
        contentInsetPx = shadowInsetPx,
        overlap = overlap,
        flip = flip,
        onResolvedPlacement = onResolvedPlacementChanged,
    )

    /**
     * Forwards all four arguments unchanged, so the result depends only on the delegate.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = delegate.calculatePosition(anchorBounds, windowSize, layoutDirection, popupContentSize)
}
