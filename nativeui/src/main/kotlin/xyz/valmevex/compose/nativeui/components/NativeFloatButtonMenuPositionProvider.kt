/*
 * Places a popup so that its bottom edge sits on the anchor's top edge, centred horizontally on
 * the anchor and kept inside the window width.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Popup 位置提供者，用于定位菜单在按钮上方
 */
internal object NativeFloatButtonMenuPositionProvider : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val centerX = anchorBounds.left + anchorBounds.width / 2
        // Clamped to the range from 0 to window width minus popup width. For example, with an
        // anchor spanning 0..40 and a popup 100 wide, x = 20 - 50 = -30, which becomes 0.
        val popupX = (centerX - popupContentSize.width / 2).coerceIn(
            0,
            (windowSize.width - popupContentSize.width).coerceAtLeast(0),
        )
        // Only the bottom is clamped, so with an anchor near the top, y can go negative.
        val popupY = (anchorBounds.top - popupContentSize.height)
            .coerceAtMost(windowSize.height - popupContentSize.height)
        
        return IntOffset(popupX, popupY)
    }
}
