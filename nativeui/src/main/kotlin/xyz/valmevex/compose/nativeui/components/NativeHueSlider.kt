/*
 * Renders a horizontal hue track and turns taps and drags on it into hue values from 0 to 359. The
 * measured track width is kept in state and read by positionToHue, so both gesture handlers use
 * the same scale. Callers get onUpdateHue for each intermediate value and onCompleteHue after a
 * tap, or when a drag ends or is cancelled. The handle sits at hue / 359 of the width and is
 * filled with that hue at full saturation and value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

// A composable hue slider that draws a gradient track and a handle,
// and that turns tap and drag input into hue updates.
@Composable
internal fun NativeHueSlider(
    hue: Float,
    onUpdateHue: (Float) -> Unit,
    onCompleteHue: (Float) -> Unit,
) {
    // Holds the measured track size; it stays zero until the first onSizeChanged, and until then
    // positionToHue returns 0.
    var sliderSize by remember {
        mutableStateOf(IntSize.Zero)
    }
    // The gesture handlers are remembered once, so they reach the latest callbacks through these
    // state holders rather than the ones from the first composition.
    val currentOnUpdateHue by rememberUpdatedState(onUpdateHue)
    val currentOnCompleteHue by rememberUpdatedState(onCompleteHue)

    // Maps an x position on the track to a hue in 0..359.
    fun positionToHue(x: Float): Float {
        val width = sliderSize.width
        if (width <= 0) return 0f
        // Clamping pins presses beyond either end to 0 or 359; on a 200 px track, x = 100 gives
        // 0.5 * 359 = 179.5 and x = -10 gives 0.
        return (x / width).coerceIn(0f, 1f) * 359f
    }

    // The handle fill is the current hue at full saturation and value, fully opaque.
    val landmarkColor = rgbaFromHsva(NativeHsva(hue, 100f, 100f, 1f))
        .toComposeColor()
    val shape = RoundedCornerShape(6.dp)
    val trackBrush = Brush.horizontalGradient(
        colors = listOf(
            Color.Red,
            Color.Yellow,
            Color.Green,
            Color.Cyan,
            Color.Blue,
            Color.Magenta,
            Color.Red,
        ),
    )
    val tapModifier = Modifier
        .fillMaxWidth()
        .height(12.dp)
        .clip(shape)
        .background(trackBrush)
        .onSizeChanged { sliderSize = it }
        .pointerHoverIcon(PointerIcon.Hand)
        .pointerInput(
            sliderSize,
            remember {
                // A tap sends the same hue first as an update and then as a completion.
                PointerInputEventHandler {
                    detectTapGestures { position ->
                        val nextHue = positionToHue(position.x)
                        currentOnUpdateHue(nextHue)
                        currentOnCompleteHue(nextHue)
                    }
                }
            },
        )
        .pointerInput(
            sliderSize,
            remember {
                PointerInputEventHandler {
                    // Keeps the latest dragged hue, so drag end and cancel report the value last
                    // sent as an update.
                    var lastHue = hue
                    detectDragGestures(
                        onDragStart = { startOffset ->
                            lastHue = positionToHue(startOffset.x)
                            currentOnUpdateHue(lastHue)
                        },
                        onDragEnd = { currentOnCompleteHue(lastHue) },
                        onDragCancel = { currentOnCompleteHue(lastHue) },
                        onDrag = { change, _ ->
                            lastHue = positionToHue(change.position.x)
                            currentOnUpdateHue(lastHue)
                            change.consume()
                        },
                    )
                }
            },
        )

    Box(tapModifier) {
        CheckerboardOverlayShadow()
        // Places the handle at hue / 359, clamped to 0..1; a hue of 179.5 lands at 0.5 of the
        // width.
        ColorSliderHandle(
            fraction = (hue / 359f).coerceIn(0f, 1f),
            landmarkColor,
        )
    }
}
