/*
 * Adapts the color picker's own placement enum to the shared follower positioning logic. The popup
 * calls calculatePosition, which passes every argument unchanged to one
 * NativeFollowerPositionProvider built from the converted placement, gap and margin.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Positions the color picker relative to its trigger.
 */
internal data class NativeColorPickerPopupPositionProvider(
    val placement: NativeColorPickerPlacement,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once per instance; the data class's equality and copy use only the three constructor
     * values, not this derived field.
     */
    private val delegate =
        NativeFollowerPositionProvider(
            placement = placement.toNativePopupPlacement(),
            gapPx = gapPx,
            marginPx = marginPx,
        )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        return delegate.calculatePosition(anchorBounds, windowSize, layoutDirection, popupContentSize)
    }
}
