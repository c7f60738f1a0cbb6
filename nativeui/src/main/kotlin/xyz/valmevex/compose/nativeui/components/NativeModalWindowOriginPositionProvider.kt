/*
 * Popup placement that pins the popup to its window's top-left corner.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/** 始终把弹出窗口放在窗口原点。 */
internal object NativeModalWindowOriginPositionProvider : PopupPositionProvider {
    /**
     * All four arguments are ignored, so the anchor, window size, layout direction and content
     * size never shift the popup.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = IntOffset.Zero
}
