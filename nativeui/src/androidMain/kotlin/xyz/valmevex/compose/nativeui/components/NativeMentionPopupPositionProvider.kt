/*
 * Turns a mention placement into a Compose popup position by converting it with
 * toNativePopupPlacement and handing every position request to one NativeFollowerPositionProvider.
 * That provider is built from the same anchor rectangle, gap and margin.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private data class NativeMentionPopupPositionProvider(
    val placement: NativeMentionPlacement,
    val anchorRect: IntRect,
    val gapPx: Int,
    val marginPx: Int,
) : PopupPositionProvider {
    /**
     * Built once, when the object is constructed. All inputs are vals, so the delegate never needs
     * rebuilding.
     */
    private val delegate = NativeFollowerPositionProvider(
        placement = placement.toNativePopupPlacement(),
        gapPx = gapPx,
        marginPx = marginPx,
        anchorRect = anchorRect,
    )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // The anchorBounds that Compose supplies are forwarded unchanged, while the stored
        // anchorRect reaches the delegate only through its constructor.
        return delegate.calculatePosition(
            anchorBounds = anchorBounds,
            windowSize = windowSize,
            layoutDirection = layoutDirection,
            popupContentSize = popupContentSize,
        )
    }
}
