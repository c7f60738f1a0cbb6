/*
 * Turns a dropdown placement and pixel gap, margin and x/y offset into a Compose popup position
 * provider. It builds one NativeFollowerPositionProvider from these settings and hands every
 * position request to it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Equality and hashCode come from the five constructor values only, so the derived delegate is
 * left out of comparisons.
 */
internal data class NativeDropdownPopupPositionProvider(
    val placement: NativeDropdownPlacement,
    val gapPx: Int,
    val marginPx: Int,
    val offsetXPx: Int,
    val offsetYPx: Int,
) : PopupPositionProvider {
    /**
     * Built once per instance.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
        offset = NativeFollowerOffset(xPx = offsetXPx, yPx = offsetYPx),
    )

    /**
     * This method adds no logic of its own: the offset is whatever the delegate computes from the
     * same four arguments.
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
