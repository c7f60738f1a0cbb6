/*
 * Renders an alpha slider for a color picker and turns pointer input into alpha values from 0 to
 * 1. The track width measured at layout is kept in a state that both gesture handlers read through
 * positionToAlpha. A tap sends its value to both the update and complete callbacks at once. A drag
 * sends each move to the update callback, then sends the last dragged value to the complete
 * callback when it ends or is cancelled. Layers stack bottom to top: checkerboard, a
 * transparent-to-opaque gradient of the color, a shadow overlay, then a handle shown only when
 * enabled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

// Alpha slider: a checkerboard-backed gradient track with a handle, driven by tap and drag input.
@Composable
internal fun NativeAlphaSlider(
    rgba: NativeRgba,
    alpha: Float,
    enabled: Boolean,
    onUpdateAlpha: (Float) -> Unit,
    onCompleteAlpha: (Float) -> Unit
) {
    // onSizeChanged writes this, and its value keys both pointerInput blocks, so they restart once
    // the real width is known. The state object itself goes to positionToAlpha, which reads the
    // current width at event time.
    val sliderSize = remember { mutableStateOf(IntSize.Zero) }
    // The pointerInput coroutines outlive recompositions, so reading callbacks through
    // rememberUpdatedState calls the latest lambdas without restarting gesture detection.
    val currentOnUpdateAlpha by rememberUpdatedState(onUpdateAlpha)
    val currentOnCompleteAlpha by rememberUpdatedState(onCompleteAlpha)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(12.dp)
            .clip(RoundedCornerShape(6.dp))
            .onSizeChanged { sliderSize.value = it }
            .pointerHoverIcon(nativeClickablePointerIcon(enabled))
            .pointerInput(sliderSize.value, enabled) {
                detectTapGestures(
                    onTap = { offset ->
                        if (enabled) {
                            val nextAlpha = positionToAlpha(sliderSize, offset.x)
                            currentOnUpdateAlpha(nextAlpha)
                            currentOnCompleteAlpha(nextAlpha)
                        }
                    }
                )
            }
            .pointerInput(sliderSize.value, enabled) {
                // onDragStart overwrites this, so end and cancel report the last position the drag
                // reached.
                var lastDragAlpha = alpha
                detectDragGestures(
                    onDragStart = { offset ->
                        if (enabled) {
                            val nextAlpha = positionToAlpha(sliderSize, offset.x)
                            lastDragAlpha = nextAlpha
                            currentOnUpdateAlpha(nextAlpha)
                        }
                    },
                    onDragEnd = {
                        if (enabled) {
                            // Reports the value already sent by the last update rather than
                            // recomputing it from a pointer position.
                            currentOnCompleteAlpha(lastDragAlpha)
                        }
                    },
                    onDragCancel = {
                        if (enabled) {
                            // A cancelled drag still commits its last value instead of reverting
                            // it.
                            currentOnCompleteAlpha(lastDragAlpha)
                        }
                    },
                    onDrag = { change, _ ->
                        if (enabled) {
                            val nextAlpha = positionToAlpha(sliderSize, change.position.x)
                            lastDragAlpha = nextAlpha
                            currentOnUpdateAlpha(nextAlpha)
                            // Consuming the change marks the move as handled for other pointer
                            // handlers.
                            change.consume()
                        }
                    }
                )
            }
    ) {
        CheckerboardBackground(modifier = Modifier.matchParentSize())
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            rgba.copy(a = 0f).toComposeColor(),
                            rgba.copy(a = 1f).toComposeColor()
                        )
                    )
                )
        )
        CheckerboardOverlayShadow()
        // When disabled, the track still draws but has no handle, and every gesture branch above
        // does nothing.
        if (enabled) {
            // Clamping keeps the handle on the track even if the caller passes an alpha outside 0
            // to 1.
            ColorSliderHandle(
                fraction = alpha.coerceIn(0f, 1f),
                color = rgba.copy(a = alpha).toComposeColor()
            )
        }
    }
}

// Maps a pointer x on the measured track to an alpha from 0 to 1; before layout it gives 0.
private fun positionToAlpha(sliderSize: MutableState<IntSize>, x: Float): Float {
    val width = sliderSize.value.width
    if (width <= 0) return 0f
    // For a width of 200, x = 50 gives 0.25, x = -10 gives 0, and x = 260 gives 1.
    return (x / width).coerceIn(0f, 1f)
}
