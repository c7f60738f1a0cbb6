package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * 抽屉展开边相关的面板偏移计算。
 *
 * 整个计算过程完全基于整数像素进行。
 */
internal object NativeDrawerPlacementOffsetCalculator {
    /**
     * 根据展开位置和入场进度计算面板偏移位置。
     *
     * @param placement 展开位置
     * @param anchorSize 锚点尺寸（用于在父区域内定位抽屉）
     * @param drawerSize 抽屉尺寸
     * @param progress 动画进度（0~1）
     * @param shadowInsetPx 抽屉物理窗口外扩边（用于给阴影预留绘制空间）
     * @return 面板偏移量（IntOffset）
     */
    fun calculate(
        placement: NativeDrawerPlacement,
        anchorSize: IntSize,
        drawerSize: IntSize,
        progress: Float,
        shadowInsetPx: Int,
    ): IntOffset {
        // Clamping keeps out-of-range progress from pushing the panel past its edge. Example:
        // progress 0.25 gives remain 0.75.
        val remain = 1f - progress.coerceIn(0f, 1f)

        val x = when (placement) {
            // Example: width 300 with remain 0.75 gives x = -225, so 225 px are still hidden left.
            NativeDrawerPlacement.Left -> -(drawerSize.width * remain).roundToInt()
            // At progress 1 the right edges line up. Example: anchor 1000, drawer 300, remain 1
            // gives 700 + 300 = 1000, fully off the right.
            NativeDrawerPlacement.Right -> (anchorSize.width - drawerSize.width) + (drawerSize.width * remain).roundToInt()
            else -> 0
        }
        val y = when (placement) {
            NativeDrawerPlacement.Top -> -(drawerSize.height * remain).roundToInt()
            NativeDrawerPlacement.Bottom -> (anchorSize.height - drawerSize.height) + (drawerSize.height * remain).roundToInt()
            else -> 0
        }

        // popup offset 表示 popup window 原点（normal placement）相对 anchor 的偏移。
        // 抽屉内容主体的左上角在逻辑坐标里应为 (x, y)；这里把 popup window 原点再外移 shadowInsetPx，为阴影预留空间。
        return IntOffset(x = x - shadowInsetPx, y = y - shadowInsetPx)
    }
}
