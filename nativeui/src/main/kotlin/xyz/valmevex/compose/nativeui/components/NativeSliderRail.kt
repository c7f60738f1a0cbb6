package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.max

// The rail drawn under the slider. Its filled span runs between the start and end fractions,
// vertically or horizontally; with more than two fractions only the background is drawn.
@Composable
internal fun NativeSliderRail(
    modifier: Modifier,
    backgroundColor: Color,
    fillColor: Color,
    valueFractions: List<Float>,
    size: IntSize,
    isVertical: Boolean,
    inverted: Boolean
) {
    // Sorting lets a ranged pair arrive in either order: first is then the lower bound and last
    // the upper. It is recomputed only when the list changes.
    val sortedFractions = remember(valueFractions) {
        valueFractions.sorted()
    }

    // More than two fractions give no single span to fill, so only the rail is drawn.
    if (valueFractions.size > 2) {
        Box(modifier = modifier.background(color = backgroundColor, shape = RoundedCornerShape(999.dp)))
    } else {
        // An empty list gives start 0 and, unless inverted, end 0, so no fill shows.
        val startFraction = if (valueFractions.size > 1) {
            // 2 elements in valueFractions indicates ranged slider
            sortedFractions.firstOrNull() ?: 0f
        } else if (inverted) {
            // Inverted, so the fill runs from the value to 1
            sortedFractions.lastOrNull() ?: 0f
        } else {
            // Single value: the fill runs from the start to the value
            0f
        }
        val endFraction = if (valueFractions.size > 1) {
            sortedFractions.lastOrNull() ?: 0f
        } else if (inverted) {
            1f
        } else {
            sortedFractions.lastOrNull() ?: 0f
        }
        Box(
            modifier = modifier.background(color = backgroundColor, shape = RoundedCornerShape(999.dp)),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false
        ) {
            // Fill length is end minus start, clamped at 0, and is offset by start. Fractions 0.2
            // and 0.7 fill half the rail, beginning 20% in.
            if (isVertical) {
                // Vertical rail fills upwards from the bottom
                Box(
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().fillMaxHeight(max(0f, endFraction - startFraction))
                        .graphicsLayer {
                            // Negative moves up. With height 200 and start 0.25, the fill shifts
                            // 50 up. This translation does not change layout.
                            translationY = -size.height * startFraction
                        }
                        .background(color = fillColor, shape = RoundedCornerShape(999.dp))
                )
            } else {
                Box(
                    modifier = Modifier.align(Alignment.CenterStart).fillMaxHeight().fillMaxWidth(max(0f, endFraction - startFraction))
                        .graphicsLayer {
                            // Width 300 and start 0.2 shift the fill 60 toward the end.
                            translationX = size.width * (startFraction)
                        }
                        .background(color = fillColor, shape = RoundedCornerShape(999.dp))
                )
            }
        }
    }
}
