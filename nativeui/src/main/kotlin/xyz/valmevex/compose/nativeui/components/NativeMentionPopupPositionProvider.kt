/*
 * Places the mention popup by mapping the mention placement to a popup placement and delegating to
 * NativeFollowerPositionProvider. The delegate is built once per instance from placement, gap,
 * margin and the stored anchor rectangle. calculatePosition forwards every argument unchanged and
 * returns the delegate's offset.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * As a data class it compares equal to any provider with the same four values.
 */
internal data class NativeMentionPopupPositionProvider(
    val placement: NativeMentionPlacement,
    val anchorRect: IntRect,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /** 委托给 [NativeFollowerPositionProvider] 计算弹出位置。 */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
        anchorRect = anchorRect,
    )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Compose's anchorBounds goes to the delegate next to the anchorRect fixed at
        // construction.
        return delegate.calculatePosition(
            anchorBounds = anchorBounds,
            windowSize = windowSize,
            layoutDirection = layoutDirection,
            popupContentSize = popupContentSize,
        )
    }
}
