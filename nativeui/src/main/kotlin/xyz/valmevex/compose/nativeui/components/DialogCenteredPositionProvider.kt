/*
 * Centers a popup in the window and ignores the anchor entirely.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal object DialogCenteredPositionProvider : PopupPositionProvider {
    /**
     * Halving the leftover space centers the popup. A popup larger than the window would get a
     * negative offset, which is clamped to 0: a window 1000 wide and a popup 1200 wide give x 0,
     * not -100.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = IntOffset(
        x = ((windowSize.width - popupContentSize.width) / 2).coerceAtLeast(0),
        y = ((windowSize.height - popupContentSize.height) / 2).coerceAtLeast(0),
    )
}
