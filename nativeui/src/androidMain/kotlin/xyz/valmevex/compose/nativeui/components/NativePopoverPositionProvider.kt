/*
 * Adapts a popover placement to the shared follower positioning logic. The constructor builds one
 * NativeFollowerPositionProvider per instance, and each popup layout pass sends its measurements
 * to it unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativePopoverPositionProvider(
    val placement: NativePopoverPlacement,
    val gap: Int,
    val contentInsetPx: Int,
    val overlap: Boolean,
    val margin: Int = 8,
    val flip: Boolean,
    val absoluteAnchorBounds: IntRect?,
    val onResolvedPlacement: (NativePopupPlacement) -> Unit,
) : PopupPositionProvider {
    /**
     * The flip flag is passed as edgeAlignArrowToAnchor. A non-null absoluteAnchorBounds is handed
     * over as the window-space anchor rect. The delegate reports the placement it resolves through
     * onResolvedPlacement.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gap = gap,
        margin = margin,
        anchorRectInWindowPx = absoluteAnchorBounds,
        contentInsetPx = contentInsetPx,
        overlap = overlap,
        edgeAlignArrowToAnchor = flip,
        onResolvedPlacement = onResolvedPlacement,
    )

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
