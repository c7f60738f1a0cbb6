/*
 * Maps color picker placements onto the shared popup placements and derives the popup's scale
 * origin from them. It also defines an ease-out curve, an ease-in curve and a 200 ms duration
 * named for the picker popup, and keeps one Swing StyleSheet at file level. It draws a gray and
 * white checkerboard to show behind translucent colors.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import javax.swing.text.html.StyleSheet

/**
 * Control points (0, 0, 0.2, 1) start fast and settle slowly at the end.
 */
private val NativeColorPickerEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)
/**
 * Control points (0.4, 0, 1, 1) start slowly and accelerate toward the end.
 */
private val NativeColorPickerEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

private const val NativeColorPickerPopupDurationMillis = 200

/**
 * The when has no else branch, so every new picker placement needs a case here before the code
 * compiles.
 */
internal fun NativeColorPickerPlacement.toNativePopupPlacement(): NativePopupPlacement =
    when (this) {
        NativeColorPickerPlacement.BottomStart -> NativePopupPlacement.BottomStart
        NativeColorPickerPlacement.Bottom -> NativePopupPlacement.Bottom
        NativeColorPickerPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
        NativeColorPickerPlacement.TopStart -> NativePopupPlacement.TopStart
        NativeColorPickerPlacement.Top -> NativePopupPlacement.Top
        NativeColorPickerPlacement.TopEnd -> NativePopupPlacement.TopEnd
        NativeColorPickerPlacement.RightStart -> NativePopupPlacement.RightStart
        NativeColorPickerPlacement.Right -> NativePopupPlacement.Right
        NativeColorPickerPlacement.RightEnd -> NativePopupPlacement.RightEnd
        NativeColorPickerPlacement.LeftStart -> NativePopupPlacement.LeftStart
        NativeColorPickerPlacement.Left -> NativePopupPlacement.Left
        NativeColorPickerPlacement.LeftEnd -> NativePopupPlacement.LeftEnd
    }

/**
 * Reuses the popup origin logic, so the picker scales from the same edge or corner as a popup with
 * the matching placement.
 */
internal fun nativeColorPickerTransformOrigin(placement: NativeColorPickerPlacement): TransformOrigin =
    nativePopupTransformOrigin(placement.toNativePopupPlacement())

private val NativeColorPickerCssColorParser = StyleSheet()

// Draws an alternating grid, used behind translucent colors.
@Composable
internal fun CheckerboardBackground(modifier: Modifier = Modifier, cellSize: Dp = 6.dp) {
    Canvas(modifier = modifier) {
        val cellPx = cellSize.toPx()
        // The +1 covers a partial last cell: width 20 px with 6 px cells gives 3 + 1 = 4 columns,
        // reaching 24 px.
        val cols = (size.width / cellPx).toInt() + 1
        val rows = (size.height / cellPx).toInt() + 1
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                drawRect(
                    color = if ((row + col) % 2 == 0) Color(0xFFCCCCCC) else Color(0xFFFFFFFF),
                    topLeft = Offset(col * cellPx, row * cellPx),
                    size = Size(cellPx, cellPx),
                )
            }
        }
    }
}
