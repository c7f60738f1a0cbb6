/*
 * Draws a small triangular pointer for a popup, shaped by where the popup sits relative to its
 * anchor. The placement is first turned into a pointing direction. The composable then sizes a
 * canvas to match and builds a closed triangle path for that direction. It fills the triangle and
 * outlines it only when a visible border color is given.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Start-suffixed placements align to the bottom-start corner and End-suffixed ones to bottom-end;
 * every other placement, including the side ones, falls to bottom-center.
 */
private fun dropdownArrowHorizontalAlignment(placement: NativePopupPlacement) = when (placement) {
    NativePopupPlacement.TopStart, NativePopupPlacement.BottomStart -> Alignment.BottomStart
    NativePopupPlacement.TopEnd, NativePopupPlacement.BottomEnd -> Alignment.BottomEnd
    else -> Alignment.BottomCenter
}

/**
 * For side placements, Start maps to the top of the side and End to the bottom; all others are
 * centered.
 */
private fun dropdownArrowVerticalAlignment(placement: NativePopupPlacement) = when (placement) {
    NativePopupPlacement.LeftStart, NativePopupPlacement.RightStart -> Alignment.TopCenter
    NativePopupPlacement.LeftEnd, NativePopupPlacement.RightEnd -> Alignment.BottomCenter
    else -> Alignment.Center
}

/**
 * True for the six Left and Right placements, which the composable uses to swap the canvas width
 * and height.
 */
private fun isVerticalDropdownArrow(placement: NativePopupPlacement): Boolean =
    placement == NativePopupPlacement.LeftStart
        || placement == NativePopupPlacement.Left
        || placement == NativePopupPlacement.LeftEnd
        || placement == NativePopupPlacement.RightStart
        || placement == NativePopupPlacement.Right
        || placement == NativePopupPlacement.RightEnd

/**
 * The arrow points back toward the anchor: a popup above it gets Down, one below gets Up, one to
 * the left gets Right, and one to the right gets Left.
 */
fun nativeDropdownArrowDirectionForPlacement(placement: NativePopupPlacement): NativeDropdownArrowDirection =
    when (placement) {
        NativePopupPlacement.TopStart,
        NativePopupPlacement.TopEnd,
        NativePopupPlacement.Top,
        -> NativeDropdownArrowDirection.Down
        NativePopupPlacement.BottomStart,
        NativePopupPlacement.BottomEnd,
        NativePopupPlacement.Bottom,
        -> NativeDropdownArrowDirection.Up
        NativePopupPlacement.LeftStart,
        NativePopupPlacement.LeftEnd,
        NativePopupPlacement.Left,
        -> NativeDropdownArrowDirection.Right
        NativePopupPlacement.RightStart,
        NativePopupPlacement.RightEnd,
        NativePopupPlacement.Right,
        -> NativeDropdownArrowDirection.Left
    }

@Composable
private fun NativeDropdownArrow(
    placement: NativePopupPlacement,
    color: Color,
    borderColor: Color,
) {
    // Side placements draw a tall, narrow arrow; top/bottom placements a wide, flat one.
    val sideAnchored = isVerticalDropdownArrow(placement)
    Canvas(
        modifier = Modifier.size(
            width = if (sideAnchored) 6.dp else 12.dp,
            height = if (sideAnchored) 12.dp else 6.dp,
        ),
    ) {
        // Converted to pixels inside the draw scope so the outline stays 1dp at any density.
        val strokeWidth = 1.dp.toPx()
        val path = when (nativeDropdownArrowDirectionForPlacement(placement)) {
            // On the 12x6dp canvas the base runs along the top edge from (0,0) to (12,0), with the
            // tip at (6,6).
            NativeDropdownArrowDirection.Down -> {
                Path().apply {
                    moveTo(0f, 0f)
                    lineTo(size.width / 2f, size.height)
                    lineTo(size.width, 0f)
                    close()
                }
            }

            NativeDropdownArrowDirection.Up -> {
                Path().apply {
                    moveTo(size.width / 2f, 0f)
                    lineTo(size.width, size.height)
                    lineTo(0f, size.height)
                    close()
                }
            }

            // Side arrows use the 6x12dp canvas, so the tip sits at mid-height, at (0,6) for Left.
            NativeDropdownArrowDirection.Left -> {
                Path().apply {
                    moveTo(0f, size.height / 2f)
                    lineTo(size.width, 0f)
                    lineTo(size.width, size.height)
                    close()
                }
            }

            NativeDropdownArrowDirection.Right -> {
                Path().apply {
                    moveTo(0f, 0f)
                    lineTo(size.width, size.height / 2f)
                    lineTo(0f, size.height)
                    close()
                }
            }
        }
        // Filling first lets the outline drawn afterward sit on top of the triangle's edges.
        drawPath(
            path = path,
            color = color,
        )
        // A transparent border would draw nothing visible, so the second pass is skipped.
        if (borderColor != Color.Transparent) {
            drawPath(
                path = path,
                color = borderColor,
                style = Stroke(width = strokeWidth),
            )
        }
    }
}
