/*
 * Draws a saturation/value picking area for an HSVA colour and turns taps and drags inside it into
 * new HSVA values. The measured size, stored by onSizeChanged, drives the position-to-colour
 * mapping and keys both pointerInput blocks, so their gesture handlers restart when the size
 * changes. Interaction reports every new value through onUpdateHsva and reports the final value
 * once through onCompleteHsva. Hue and alpha come from the latest hsva, two stacked gradients draw
 * the area, and an optional ring marks the current point.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

internal fun clamp01(value: Float): Float = value.coerceIn(0f, 1f)

/**
 * Used for saturation/value percentages, so 120 becomes 100 and -5 becomes 0.
 */
internal fun clampPercent(value: Float): Float = value.coerceIn(0f, 100f)

/**
 * remember has no keys, so the same controller is returned across recompositions until the caller
 * leaves composition.
 */
@Composable
fun rememberNativeColorPickerController(): NativeColorPickerController =
    remember { NativeColorPickerController() }

// Saturation/value area: white-to-hue horizontal gradient under a transparent-to-black vertical one.
@Composable
internal fun NativeColorPalette(
    hsva: NativeHsva,
    showHandle: Boolean,
    onUpdateHsva: (h: NativeHsva) -> Unit,
    onCompleteHsva: (h: NativeHsva) -> Unit,
) {
    // Stays zero until the first measure, which is why the mapping below treats sizes of 1 or less
    // specially.
    var paletteSize by remember { mutableStateOf(value = IntSize.Zero) }
    // The gesture blocks only restart when paletteSize changes, so they read hsva through this
    // state to see the latest value, not the one they captured.
    val currentHsva by rememberUpdatedState(hsva)

    // Maps a pointer position inside the palette to saturation (x) and value (inverted y).
    fun positionToHsva(offset: Offset): NativeHsva {
        val size = paletteSize
        // Example: width 200 and x 50 give 0.25, which is saturation 25. A degenerate width yields
        // saturation 0.
        val sRaw = if (size.width <= 1) 0f else (offset.x / size.width.toFloat())
        // Y is inverted so the top is value 100. Example: height 180 and y 45 give 0.75, which is
        // value 75. A degenerate height yields 100.
        val vRaw = if (size.height <= 1) 1f else 1f - (offset.y / size.height.toFloat())
        // Dragging past the edges clamps to 0 or 100 instead of going out of range.
        val s = sRaw.coerceIn(0f, 1f) * 100f
        val v = vRaw.coerceIn(0f, 1f) * 100f
        return currentHsva.copy(s = clampPercent(s), v = clampPercent(v))
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height = 180.dp)
            .onSizeChanged {
                paletteSize = it
            }
            .pointerHoverIcon(icon = PointerIcon.Crosshair)
            .pointerInput(key1 = paletteSize) {
                // A tap reports the same value as both update and completion.
                detectTapGestures {
                    position ->
                    val next = positionToHsva(position)
                    onUpdateHsva(next)
                    onCompleteHsva(next)
                }
            }
            .pointerInput(key1 = paletteSize) {
                // Set when the block starts and overwritten on each drag start and move, so end
                // and cancel commit the last value sent to onUpdateHsva.
                var lastCommitted = currentHsva
                detectDragGestures(
                    onDragStart = { position ->
                        val next = positionToHsva(position)
                        lastCommitted = next
                        onUpdateHsva(next)
                    },
                    onDragEnd = {
                        onCompleteHsva(lastCommitted)
                    },
                    onDragCancel = {
                        onCompleteHsva(lastCommitted)
                    },
                    onDrag = { change, _ ->
                        val next = positionToHsva(change.position)
                        lastCommitted = next
                        onUpdateHsva(next)
                        change.consume()
                    }
                )
            }
            .clip(shape = RoundedCornerShape(size = 6.dp))
    ) {
        // The right edge shows the current hue at full saturation, value and alpha, so the strip
        // is opaque whatever the colour's alpha.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.White,
                            rgbaFromHsva(hsva.copy(s = 100f, v = 100f, a = 1f)).toComposeColor()
                        )
                    )
                )
        )
        // Layered on top, this darkens toward the bottom, matching the inverted value axis.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black
                        )
                    )
                )
        )
        if (showHandle) {
            BoxWithConstraints(modifier = Modifier.matchParentSize()) {
                // The 7.dp subtracted below is half the 14.dp ring, so the ring centres on the
                // point. For example, saturation 50 puts it at half the width.
                val x = maxWidth * ((hsva.s / 100f).coerceIn(0f, 1f))
                val y = maxHeight * (1f - (hsva.v / 100f).coerceIn(0f, 1f))
                Box(
                    modifier = Modifier
                        .offset(x = x - 7.dp, y = y - 7.dp)
                        .size(size = 14.dp)
                        .clip(shape = CircleShape)
                        .border(
                            width = 2.dp,
                            color = Color.White,
                            shape = CircleShape
                        )
                        .background(color = Color.Transparent)
                )
            }
        }
    }
}
