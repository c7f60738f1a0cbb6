/*
 * Positions a cascader popup by converting its select placement to the tree-select placement form
 * and handing the layout calculation to a NativeFollowerPositionProvider that uses the same gap
 * and margin. calculatePosition passes all four arguments through unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private data class NativeCascaderPopupPositionProvider(
    val placement: NativeSelectPlacement,
    val gapPx: Int,
    val marginPx: Int
) : PopupPositionProvider {
    /**
     * The delegate is built once, when the instance is created, so placement, gapPx and marginPx
     * stay fixed for the life of this provider.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativeTreeSelectPopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx
    )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset = delegate.calculatePosition(
        anchorBounds = anchorBounds,
        windowSize = windowSize,
        layoutDirection = layoutDirection,
        popupContentSize = popupContentSize
    )
}
