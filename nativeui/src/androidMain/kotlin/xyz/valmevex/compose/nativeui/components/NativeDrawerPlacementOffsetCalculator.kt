package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * ### ZH
 * Drawer 方向偏移计算器。
 * - 输入：placement、viewportSize、panelSize、progress 和 shadowInsetPx。
 * - 输出：IntOffset，用于定位 Drawer 面板。
 *
 * ### EN
 * Drawer placement offset calculator.
 * - Inputs: placement, viewport size, panel size, progress, and shadow inset.
 * - Output: IntOffset used to place the drawer panel.
 */
internal object NativeDrawerPlacementOffsetCalculator {
    /**
     * ### ZH
     * 根据方向和动画进度计算 Drawer 面板偏移量。
     * - 输入：viewportSize、panelSize、progress 进度值（0-1）、shadowInsetPx 阴影留白像素。
     * - 输出：返回用于定位 Drawer 面板的 IntOffset 偏移值。
     *
     * ### EN
     * Computes Drawer panel offset from placement and animation progress.
     * - Inputs: viewport size, panel size, progress value (0-1), and shadow inset pixel.
     * - Output: returns the IntOffset used to position the drawer panel.
     */
    fun calculate(
        placement: NativeDrawerPlacement,
        viewportSize: IntSize,
        panelSize: IntSize,
        progress: Float,
        shadowInsetPx: Int,
    ): IntOffset {
        // Progress is clamped. A hiddenProgress of 0 means fully open and 1 means fully
        // off-screen.
        val hiddenProgress = 1f - progress.coerceIn(0f, 1f)
        val offsetX = when (placement) {
            NativeDrawerPlacement.Left -> -(panelSize.width * hiddenProgress).roundToInt()
            // Example: viewport width 1000, panel 300, progress 0.5 gives 700 + 150 = 850.
            NativeDrawerPlacement.Right -> viewportSize.width - panelSize.width + (panelSize.width * hiddenProgress).roundToInt()
            else -> 0
        }
        // Left and Right drawers keep y at 0, and Top and Bottom drawers keep x at 0.
        val offsetY = when (placement) {
            NativeDrawerPlacement.Top -> -(panelSize.height * hiddenProgress).roundToInt()
            NativeDrawerPlacement.Bottom -> viewportSize.height - panelSize.height + (panelSize.height * hiddenProgress).roundToInt()
            else -> 0
        }
        // The shadow inset is subtracted on both axes. Example: a fully open Left drawer with an
        // 8px inset lands at (-8, -8).
        return IntOffset(
            x = offsetX - shadowInsetPx,
            y = offsetY - shadowInsetPx,
        )
    }
}
