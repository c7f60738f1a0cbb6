/*
 * Adapts a time picker placement, pixel gap and margin into a Compose PopupPositionProvider,
 * forwarding every position request unchanged to a NativeFollowerPositionProvider built from those
 * values.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class NativeTimePickerPopupPositionProvider(
    public val placement: NativeTimePickerPlacement,
    public val gapPx: Int,
    public val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once at construction; as a body property it is left out of the data class equals and
     * hashCode, which compare only the three constructor values.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement.toNativePopupPlacement(),
        gapPx,
        marginPx
    )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset =
        delegate.calculatePosition(anchorBounds, windowSize, layoutDirection, popupContentSize)
}
