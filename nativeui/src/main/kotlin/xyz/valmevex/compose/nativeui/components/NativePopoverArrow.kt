/*
 * Draws a popover's pointer and works out where it sits along the bubble edge. NativePopoverArrow
 * calls side() to choose a clip box and an offset, then draws a square rotated 45 degrees so that
 * only half of it shows, as a triangle. The alignment and arrowModifier extensions place that
 * arrow along the edge, and arrowPointToCenter overrides the placement. The two converters map
 * each placement to its namesake in the other set.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import xyz.valmevex.compose.nativeui.theme.NativePopoverTokens

/**
 * The clip box is one arrow height deep and two heights long, which equals the diamond's diagonal.
 * Only half of the diamond shows, and its tip touches the far side of the box.
 */
@Composable
internal fun NativePopoverArrow(
    placement: NativePopoverPlacement,
    tokens: NativePopoverTokens,
    modifier: Modifier = Modifier,
) {
    val side = placement.side()
    val arrowHeight = tokens.arrowHeight
    // Side of a square whose diagonal is twice the arrow height (sqrt(2) * height).
    val arrowSquareSize = arrowHeight * 1.4142135f
    // With h as arrowHeight, Top and Bottom boxes are 2h by h, and Left and Right boxes are h by
    // 2h.
    val arrowBoxSize = when (side) {
        NativePopoverSide.Top,
        NativePopoverSide.Bottom,
        -> Modifier.size(width = arrowHeight * 2, height = arrowHeight)

        NativePopoverSide.Left,
        NativePopoverSide.Right,
        -> Modifier.size(width = arrowHeight, height = arrowHeight * 2)
    }
    // Each offset puts the square's center, at offset plus s/2, on one edge of the box. For
    // example, h = 8dp gives s ≈ 11.31dp, so the Top offset is (2.34, -5.66), the center is (8,
    // 0), and the lower half shows with its tip at y = 8.
    val arrowCenterOffset = when (side) {
        NativePopoverSide.Top -> Modifier.offset(
            x = arrowHeight - arrowSquareSize / 2,
            y = -arrowSquareSize / 2,
        )

        NativePopoverSide.Bottom -> Modifier.offset(
            x = arrowHeight - arrowSquareSize / 2,
            y = arrowHeight - arrowSquareSize / 2,
        )

        NativePopoverSide.Left -> Modifier.offset(
            x = -arrowSquareSize / 2,
            y = arrowHeight - arrowSquareSize / 2,
        )

        // Right mirrors Left: the center sits on the right edge at x = h, so the left half shows
        // and its tip points toward x = 0.
        NativePopoverSide.Right -> Modifier.offset(
            x = arrowHeight - arrowSquareSize / 2,
            y = arrowHeight - arrowSquareSize / 2,
        )
    }

    Box(
        modifier = modifier.then(arrowBoxSize).clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The offset comes before size, and graphicsLayer rotates about the layer's center by
        // default, so the rotation keeps the center set above. The parent's clipToBounds hides the
        // other half.
        Box(
            modifier = Modifier
                .then(arrowCenterOffset)
                .size(arrowSquareSize)
                .graphicsLayer { rotationZ = 45f }
                .background(tokens.color),
        )
    }
}

// Horizontal alignment of the arrow along the bubble edge.
internal fun NativePopoverPlacement.horizontalArrowAlignment(arrowPointToCenter: Boolean): Alignment.Horizontal {
    // A centered arrow ignores the Start or End part of the placement.
    if (arrowPointToCenter) return Alignment.CenterHorizontally
    return when (this) {
        // Alignment.Start and End follow layout direction, so in a right-to-left layout a TopStart
        // arrow sits on the right.
        NativePopoverPlacement.TopStart, NativePopoverPlacement.BottomStart -> Alignment.Start
        NativePopoverPlacement.TopEnd, NativePopoverPlacement.BottomEnd -> Alignment.End
        else -> Alignment.CenterHorizontally
    }
}

// Vertical alignment of the arrow along the bubble edge.
internal fun NativePopoverPlacement.verticalArrowAlignment(arrowPointToCenter: Boolean): Alignment.Vertical {
    if (arrowPointToCenter) return Alignment.CenterVertically
    // Every placement not listed, including all Top and Bottom ones, is centered vertically.
    return when (this) {
        NativePopoverPlacement.LeftStart, NativePopoverPlacement.RightStart -> Alignment.Top
        NativePopoverPlacement.LeftEnd, NativePopoverPlacement.RightEnd -> Alignment.Bottom
        else -> Alignment.CenterVertically
    }
}

// Inset of the arrow from the bubble corner for the Start/End placements
// (arrowOffset/arrowOffsetVertical).
internal fun NativePopoverPlacement.arrowModifier(
    tokens: NativePopoverTokens,
    arrowPointToCenter: Boolean,
): Modifier {
    // A centered arrow needs no inset.
    if (arrowPointToCenter) return Modifier
    // Top and Bottom placements are inset along the horizontal edge by arrowOffset, and Left and
    // Right ones along the vertical edge by arrowOffsetVertical. Plain Top, Bottom, Left and Right
    // get no padding.
    return when (this) {
        NativePopoverPlacement.TopStart, NativePopoverPlacement.BottomStart -> Modifier.padding(start = tokens.arrowOffset)
        NativePopoverPlacement.TopEnd, NativePopoverPlacement.BottomEnd -> Modifier.padding(end = tokens.arrowOffset)
        NativePopoverPlacement.LeftStart, NativePopoverPlacement.RightStart -> Modifier.padding(top = tokens.arrowOffsetVertical)
        NativePopoverPlacement.LeftEnd, NativePopoverPlacement.RightEnd -> Modifier.padding(bottom = tokens.arrowOffsetVertical)
        else -> Modifier
    }
}

// --- Convert between the two sets of placements --------
internal fun NativePopoverPlacement.toNativePopupPlacement(): NativePopupPlacement = when (this) {
    // Each case maps to the popup placement of the same name. There is no else branch, so any new
    // placement must be listed here before this when compiles.
    NativePopoverPlacement.TopStart -> NativePopupPlacement.TopStart
    NativePopoverPlacement.BottomStart -> NativePopupPlacement.BottomStart
    NativePopoverPlacement.TopEnd -> NativePopupPlacement.TopEnd
    NativePopoverPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
    NativePopoverPlacement.LeftStart -> NativePopupPlacement.LeftStart
    NativePopoverPlacement.RightStart -> NativePopupPlacement.RightStart
    NativePopoverPlacement.LeftEnd -> NativePopupPlacement.LeftEnd
    NativePopoverPlacement.RightEnd -> NativePopupPlacement.RightEnd
    NativePopoverPlacement.Top -> NativePopupPlacement.Top
    NativePopoverPlacement.Right -> NativePopupPlacement.Right
    NativePopoverPlacement.Bottom -> NativePopupPlacement.Bottom
    NativePopoverPlacement.Left -> NativePopupPlacement.Left
}

/**
 * This is the inverse of toNativePopupPlacement, so converting a placement there and back returns
 * the same value.
 */
internal fun NativePopupPlacement.toNativePopoverPlacement(): NativePopoverPlacement = when (this) {
    NativePopupPlacement.TopStart -> NativePopoverPlacement.TopStart
    NativePopupPlacement.Top -> NativePopoverPlacement.Top
    NativePopupPlacement.TopEnd -> NativePopoverPlacement.TopEnd
    NativePopupPlacement.RightStart -> NativePopoverPlacement.RightStart
    NativePopupPlacement.Right -> NativePopoverPlacement.Right
    NativePopupPlacement.RightEnd -> NativePopoverPlacement.RightEnd
    NativePopupPlacement.BottomStart -> NativePopoverPlacement.BottomStart
    NativePopupPlacement.BottomEnd -> NativePopoverPlacement.BottomEnd
    NativePopupPlacement.Bottom -> NativePopoverPlacement.Bottom
    NativePopupPlacement.LeftStart -> NativePopoverPlacement.LeftStart
    NativePopupPlacement.LeftEnd -> NativePopoverPlacement.LeftEnd
    NativePopupPlacement.Left -> NativePopoverPlacement.Left
}

/**
 * Reduces a placement to the edge it names and drops the Start or End part. NativePopoverArrow
 * uses the result to choose its box shape and offset.
 */
internal fun NativePopoverPlacement.side(): NativePopoverSide = when (this) {
    NativePopoverPlacement.TopStart,
    NativePopoverPlacement.TopEnd,
    NativePopoverPlacement.Top,
    -> NativePopoverSide.Top

    NativePopoverPlacement.BottomStart,
    NativePopoverPlacement.BottomEnd,
    NativePopoverPlacement.Bottom,
    -> NativePopoverSide.Bottom

    NativePopoverPlacement.LeftStart,
    NativePopoverPlacement.LeftEnd,
    NativePopoverPlacement.Left,
    -> NativePopoverSide.Left

    NativePopoverPlacement.RightStart,
    NativePopoverPlacement.RightEnd,
    NativePopoverPlacement.Right,
    -> NativePopoverSide.Right
}
