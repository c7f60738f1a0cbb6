/*
 * Places a drawer popup by passing the stored placement, panel size, progress and shadow inset to
 * the placement offset calculator.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativeDrawerFloatingPositionProvider(
    val placement: NativeDrawerPlacement,
    val panelSize: IntSize,
    val progress: Float,
    val shadowInsetPx: Int,
) : PopupPositionProvider {
    /**
     * Ignores anchor bounds, layout direction and the measured popup size, so the position depends
     * only on window size and the stored fields.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = NativeDrawerPlacementOffsetCalculator.calculate(
        placement,
        windowSize,
        panelSize,
        progress,
        shadowInsetPx,
    )
}
