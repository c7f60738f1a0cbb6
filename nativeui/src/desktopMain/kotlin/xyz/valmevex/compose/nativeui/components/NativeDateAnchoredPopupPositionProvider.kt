/*
 * Positions a popup below a rectangle captured outside the popup. Every calculatePosition call
 * goes to one follower provider, built once with Bottom placement, the given gap and margin, and
 * anchorRect. Because this is a data class, providers with equal rect, gap and margin compare
 * equal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * 内部定位提供者：用外部捕获的 anchorRect 作为锚点定位 Popup。
 */
internal data class NativeDateAnchoredPopupPositionProvider(
    val anchorRect: IntRect,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * 以 anchorRect 为锚点、向下弹出的跟随定位器。
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = NativePopupPlacement.Bottom,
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
        // All four arguments, including the anchorBounds that Compose supplies, pass through
        // unchanged. The delegate decides how they combine with anchorRect.
        return delegate.calculatePosition(
            anchorBounds = anchorBounds,
            windowSize = windowSize,
            layoutDirection = layoutDirection,
            popupContentSize = popupContentSize,
        )
    }
}
