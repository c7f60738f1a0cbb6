/*
 * Places a popup at the window's top-left corner, ignoring the anchor, window size, content size
 * and layout direction.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private object WindowOriginPositionProvider : PopupPositionProvider {
    /**
     * The offset is (0, 0) on every call, even in right-to-left layouts.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = IntOffset.Zero
}
