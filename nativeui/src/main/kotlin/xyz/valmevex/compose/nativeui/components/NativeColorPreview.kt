/*
 * Composables for a colour picker: a fading shadow strip, a round slider handle placed by a
 * fraction along its track, and a clickable circular swatch that shows a colour over a
 * checkerboard. They share no state, and each draws only from its own parameters.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp

// Thin strip drawn below the checkerboard.
@Composable
internal fun CheckerboardOverlayShadow() {
    Canvas(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(12.dp),
    ) {
        // The gradient fades from black at 12% alpha down to transparent across the 12 dp height.
        drawRect(
            brush = Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.12f), Color.Transparent)),
        )
    }
}

// Round handle placed along the slider track at the given fraction.
@Composable
internal fun ColorSliderHandle(
    fraction: Float,
    color: Color,
) {
    // BoxWithConstraints supplies the maxWidth that the handle offset below is computed from.
    BoxWithConstraints(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp),
    ) {
        // The offset is (maxWidth − 16 dp) × fraction, so the 16 dp circle stays inside the track:
        // at 216 dp width, 0.5 gives 100 dp and 1 gives 200 dp. The fraction is not clamped here.
        Box(
            modifier =
                Modifier
                    .offset(x = (maxWidth - 16.dp) * fraction)
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(color),
        )
    }
}

// Circular swatch: the colour drawn over a checkerboard so transparency is visible.
@Composable
internal fun NativeColorPreview(
    rgba: NativeRgba,
    onClick: () -> Unit,
) {
    // Clip comes before clickable, so the click ripple is drawn inside the circle.
    Box(
        modifier =
            Modifier
                .size(30.dp)
                .clip(CircleShape)
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable(onClick = onClick),
    ) {
        CheckerboardBackground(
            modifier = Modifier.matchParentSize(),
        )
        // Drawn after the checkerboard, so a partly transparent colour lets the squares show
        // through.
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .background(rgba.toComposeColor()),
        )
    }
}
