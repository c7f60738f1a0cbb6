package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * ### ZH
 * 根据选择器 placement 计算弹层坐标的 provider。
 * - 输入：placement、gap 和 marginPx。
 * - 输出：委托给通用 follower provider 计算弹层位置。
 *
 * ### EN
 * Position provider that calculates popup coordinates from picker placement.
 * - Inputs: placement, gap, and marginPx.
 * - Output: delegates to the shared follower provider.
 */
internal data class NativeDatePickerPopupPositionProvider(
    val placement: NativeDatePickerPlacement,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once from the constructor values. It is not a constructor property, so the data
     * class's equality ignores it.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
    )

    /**
     * Adds no logic of its own: every argument is passed to the follower provider unchanged.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = delegate.calculatePosition(
        anchorBounds = anchorBounds,
        windowSize = windowSize,
        layoutDirection = layoutDirection,
        popupContentSize = popupContentSize,
    )
}
