/*
 * Computes a popup position that ignores the anchor bounds, window size, layout direction and
 * content size, so the popup is never clamped to the window.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.roundToInt

// 浮动窗口模式下，Popup 位置为 panelBase 叠加取整后的 dragOffset，再减去内容内边距。
internal data class NativeModalFloatingPositionProvider(
    val panelBase: IntOffset,
    val dragOffset: Offset,
    val contentInsetPx: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // roundToInt rounds halves upward, e.g. a drag of (10.5, -3.4) becomes (11, -3).
        val dragOffsetInt = IntOffset(
            x = dragOffset.x.roundToInt(),
            y = dragOffset.y.roundToInt(),
        )
        // Example: base (100, 50), drag (11, -3) and inset 8 give (103, 39).
        return panelBase + dragOffsetInt - IntOffset(contentInsetPx, contentInsetPx)
    }
}
