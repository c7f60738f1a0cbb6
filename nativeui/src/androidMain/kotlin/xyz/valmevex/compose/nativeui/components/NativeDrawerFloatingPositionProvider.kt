package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * ### ZH
 * Drawer 浮层定位器。
 * - 输入：placement、panelSize、progress 和 shadowInsetPx。
 * - 输出：根据 Drawer 方向和进度计算 popup 位置。
 *
 * ### EN
 * Drawer floating-position provider.
 * - Inputs: placement, panelSize, progress, and shadowInsetPx.
 * - Output: calculates popup position from drawer edge and progress.
 */
internal data class NativeDrawerFloatingPositionProvider(
    val placement: NativeDrawerPlacement,
    val panelSize: IntSize,
    val progress: Float,
    val shadowInsetPx: Int,
) : PopupPositionProvider {
    /**
     * anchorBounds, layoutDirection and popupContentSize are ignored. Position depends only on
     * windowSize and the given panelSize, so Left and Right stay physical edges in RTL.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset =
        NativeDrawerPlacementOffsetCalculator.calculate(
            placement = placement,
            viewportSize = windowSize,
            panelSize = panelSize,
            progress = progress,
            shadowInsetPx = shadowInsetPx,
        )
}
