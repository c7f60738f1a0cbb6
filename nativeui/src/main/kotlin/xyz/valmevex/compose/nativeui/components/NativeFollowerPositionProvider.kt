/*
 * Computes where a popup goes relative to an anchor rectangle for a given placement, gap, window
 * margin and pixel nudge. The anchor is resolved first. Then a preferred x and y are derived from
 * the placement, along with mirrored positions on the far side of the anchor. When flipping
 * applies, an axis whose preferred position leaves the window margins takes its mirrored value.
 * The chosen placement is reported through the callback, and the offset is clamped inside the
 * margins.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class NativeFollowerPositionProvider(
    private val placement: NativePopupPlacement,
    private val gapPx: Int,
    private val marginPx: Int,
    private val offset: NativeFollowerOffset = NativeFollowerOffset(),
    private val anchorRect: IntRect? = null,
    private val absoluteAnchorBounds: IntRect? = null,
    private val visualStartOffsetPx: Int = 0,
    private val contentInsetPx: Int = 0,
    private val overlap: Boolean = false,
    private val flip: Boolean = true,
    private val onResolvedPlacement: ((NativePopupPlacement) -> Unit)? = null,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // absoluteAnchorBounds takes precedence; anchorRect is relative to the anchor's top-left,
        // and its right and bottom are kept at least one pixel past left and top. Example: rect
        // (10,5,10,5) on an anchor at (100,200) becomes (110,205,111,206).
        val actualAnchor = absoluteAnchorBounds
            ?: anchorRect?.let { rect ->
                IntRect(
                    left = anchorBounds.left + rect.left,
                    top = anchorBounds.top + rect.top,
                    right = anchorBounds.left + maxOf(rect.left + 1, rect.right),
                    bottom = anchorBounds.top + maxOf(rect.top + 1, rect.bottom),
                )
            }
            ?: anchorBounds
        // 去掉内容内边距后的可见尺寸
        val visualContentSize = IntSize(
            width = (popupContentSize.width - contentInsetPx * 2).coerceAtLeast(1),
            height = (popupContentSize.height - contentInsetPx * 2).coerceAtLeast(1),
        )
        // With overlap on, the preferred position is always kept, and only the final clamp can
        // move it.
        val effectiveFlip = flip && !overlap

        // Each x is computed for the visible content box, then shifted by the nudge and by minus
        // contentInsetPx, so the visible box rather than the padded popup lines up with the
        // anchor.
        val preferredX = (when (placement) {
            NativePopupPlacement.TopStart,
            NativePopupPlacement.BottomStart -> actualAnchor.left + visualStartOffsetPx

            NativePopupPlacement.Top,
            NativePopupPlacement.Bottom -> {
                // Centres the visible box on the anchor. Example: anchor left 100, width 40,
                // visible width 80, inset 8 gives 100 + (40 - 80) / 2 = 80, then 72 after the
                // inset.
                actualAnchor.left + (actualAnchor.width - visualContentSize.width) / 2
            }

            // Lines up the visible right edge with the anchor's right edge, moved inward by
            // visualStartOffsetPx to mirror the Start case.
            NativePopupPlacement.TopEnd,
            NativePopupPlacement.BottomEnd -> actualAnchor.right - visualContentSize.width - visualStartOffsetPx

            // With overlap, the popup sits inside the anchor's right edge; otherwise it starts
            // gapPx beyond it.
            NativePopupPlacement.RightStart,
            NativePopupPlacement.Right,
            NativePopupPlacement.RightEnd -> if (overlap) actualAnchor.right - visualContentSize.width else actualAnchor.right + gapPx

            NativePopupPlacement.LeftStart,
            NativePopupPlacement.Left,
            NativePopupPlacement.LeftEnd -> if (overlap) actualAnchor.left else actualAnchor.left - visualContentSize.width - gapPx
        } + offset.xPx - contentInsetPx)

        // Top and bottom placements sit gapPx outside the anchor, or inside its edge with overlap;
        // side placements align the top, centre or bottom.
        val preferredY = (when (placement) {
            NativePopupPlacement.TopStart,
            NativePopupPlacement.Top,
            NativePopupPlacement.TopEnd -> if (overlap) actualAnchor.top else actualAnchor.top - visualContentSize.height - gapPx

            NativePopupPlacement.BottomStart,
            NativePopupPlacement.Bottom,
            NativePopupPlacement.BottomEnd -> if (overlap) actualAnchor.bottom - visualContentSize.height else actualAnchor.bottom + gapPx

            NativePopupPlacement.RightStart,
            NativePopupPlacement.LeftStart -> actualAnchor.top

            NativePopupPlacement.Right,
            NativePopupPlacement.Left -> {
                actualAnchor.top + (actualAnchor.height - visualContentSize.height) / 2
            }

            NativePopupPlacement.RightEnd,
            NativePopupPlacement.LeftEnd -> actualAnchor.bottom - visualContentSize.height
        } + offset.yPx - contentInsetPx)

        // 放不下时改用锚点另一侧的位置
        val oppositeX = when {
            // Placements without a left or right side keep preferredX, so a flip never moves them
            // horizontally; the vertical case works the same way.
            nativePopupPlacementIsLeft(placement) -> actualAnchor.right + gapPx + offset.xPx - contentInsetPx
            nativePopupPlacementIsRight(placement) -> actualAnchor.left - visualContentSize.width - gapPx + offset.xPx - contentInsetPx
            else -> preferredX
        }
        val oppositeY = when {
            nativePopupPlacementIsTop(placement) -> actualAnchor.bottom + gapPx + offset.yPx - contentInsetPx
            nativePopupPlacementIsBottom(placement) -> actualAnchor.top - visualContentSize.height - gapPx + offset.yPx - contentInsetPx
            else -> preferredY
        }

        // The fit tests use the full popup size, insets included, against the window shrunk by
        // marginPx on each side.
        val fitsHorizontally = preferredX >= marginPx &&
            preferredX + popupContentSize.width <= windowSize.width - marginPx
        val fitsVertically = preferredY >= marginPx &&
            preferredY + popupContentSize.height <= windowSize.height - marginPx

        val x = if (effectiveFlip && !fitsHorizontally) oppositeX else preferredX
        val y = if (effectiveFlip && !fitsVertically) oppositeY else preferredY
        // If both conditions held, the horizontal flip would be reported.
        val resolvedPlacement = when {
            effectiveFlip && (nativePopupPlacementIsLeft(placement) || nativePopupPlacementIsRight(placement)) && !fitsHorizontally -> {
                nativePopupPlacementFlippedHorizontally(placement)
            }

            effectiveFlip && (nativePopupPlacementIsTop(placement) || nativePopupPlacementIsBottom(placement)) && !fitsVertically -> {
                nativePopupPlacementFlippedVertically(placement)
            }

            else -> placement
        }
        // Runs on every calculation, before clamping, so it reflects the flip choice only.
        onResolvedPlacement?.invoke(resolvedPlacement)

        // The upper bound never drops below marginPx, so an oversized popup pins at the margin.
        // Example: window 300, popup 320, margin 16 gives an upper bound of -36, which is raised
        // to 16.
        return IntOffset(
            x = x.coerceIn(marginPx, (windowSize.width - popupContentSize.width - marginPx).coerceAtLeast(marginPx)),
            y = y.coerceIn(marginPx, (windowSize.height - popupContentSize.height - marginPx).coerceAtLeast(marginPx)),
        )
    }
}
