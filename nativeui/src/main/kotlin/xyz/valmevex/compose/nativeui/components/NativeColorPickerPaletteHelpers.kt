/*
 * Turns a colour picker's palette interactions into colour values and draws the palette's visuals.
 * A pointer offset becomes saturation on the x axis and value on the inverted y axis. The handle
 * is placed by the reverse mapping, so a drag puts it under the pointer. New colour strings go
 * either to the change callback or into uncontrolled state, and in both cases to the optional
 * update callback.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.pow

// Forwards a new color value to the change callback and the optional update callback.
private fun emitColorValue(
    onValueChange: (String) -> Unit,
    onUpdateValue: ((String) -> Unit)?,
    value: String,
) {
    // The change callback runs before the update callback.
    onValueChange(value)
    onUpdateValue?.invoke(value)
}

// Stores a new value in the uncontrolled state and notifies the optional update callback.
private fun updateUncontrolledValue(
    uncontrolledValue: MutableState<String>,
    onUpdateValue: ((String) -> Unit)?,
    value: String,
) {
    uncontrolledValue.value = value
    onUpdateValue?.invoke(value)
}

// Draws a white background with staggered light grey blocks, each row shifted by one block.
private fun DrawScope.drawCheckerboard(cellSize: Dp) {
    drawRect(Color.White)
    // The 2-pixel floor keeps each step positive, so the loops below always end even when the cell
    // size is zero.
    val cellSizePx = cellSize.toPx().coerceAtLeast(2f)
    var y = 0f
    var row = 0
    // Both loops run one cell past the edges, so partial cells at the right and bottom are still
    // filled.
    while (y < size.height + cellSizePx) {
        // Odd rows start one cell in, which staggers the grey blocks into a checker pattern.
        var x = if (row % 2 == 0) 0f else cellSizePx
        while (x < size.width + cellSizePx) {
            drawRect(
                Color(0xFFDDDDDD),
                topLeft = Offset(x, y),
                size = Size(cellSizePx, cellSizePx)
            )
            x += cellSizePx * 2
        }
        y += cellSizePx
        row++
    }
}

// Maps a pointer position inside the palette to saturation (x) and value (y, inverted).
private fun positionToHsva(
    hsva: NativeHsva,
    paletteSize: MutableState<IntSize>,
    offset: Offset,
): NativeHsva {
    // The floor of 1 avoids dividing by zero before the palette has been measured.
    val width = paletteSize.value.width.coerceAtLeast(1).toFloat()
    val height = paletteSize.value.height.coerceAtLeast(1).toFloat()
    // For example, a 200×100 palette with the pointer at (50, 20) gives s = 25 and v = 80.
    return hsva.copy(
        s = clampPercent(offset.x.coerceIn(0f, width) / width * 100f),
        v = clampPercent((1f - offset.y.coerceIn(0f, height) / height) * 100f),
    )
}

@Composable
private fun BoxWithConstraintsScope.PaletteHandle(hsva: NativeHsva) {
    val handleSize = 12.dp
    // The handle is centred on the point and clamped inside the palette. For example, with
    // maxWidth 100dp and s 50, the offset is 50 − 6 = 44dp.
    val offsetX = (maxWidth * (hsva.s / 100f).coerceIn(0f, 1f) - handleSize / 2)
        .coerceIn(0.dp, maxWidth - handleSize)
    val offsetY = (maxHeight * (1f - (hsva.v / 100f).coerceIn(0f, 1f)) - handleSize / 2)
        .coerceIn(0.dp, maxHeight - handleSize)
    Box(
        modifier = Modifier
            .padding(start = offsetX, top = offsetY)
            .size(handleSize)
            .background(Color.White, RoundedCornerShape(6.dp))
            .border(1.dp, Color.Black.copy(alpha = 0.2f), RoundedCornerShape(6.dp))
    ) {
        Box(
            modifier = Modifier
                .matchParentSize()
                .padding(2.dp)
                .background(rgbaFromHsva(hsva).toComposeColor(), RoundedCornerShape(4.dp))
        )
    }
}

// Relative luminance of one sRGB channel (0..255).
internal fun luminance(channel: Int): Float {
    val normalized = channel / 255f
    // Channel 0 gives 0 and channel 255 gives 1.0.
    return if (normalized <= 0.03928f) {
        normalized / 12.92f
    } else {
        ((normalized + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()
    }
}
