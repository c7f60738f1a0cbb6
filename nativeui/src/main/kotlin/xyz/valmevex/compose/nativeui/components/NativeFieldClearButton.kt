/*
 * Draws small accessories for input fields: a clear button, a search magnifier and a loading
 * spinner. The clear button and the spinner slot work the same way. A boolean picks a target size
 * and alpha, animateDpAsState and animateFloatAsState ease toward them, and a Box applies both, so
 * the accessory fades and collapses out of the row rather than vanishing at once. The search icon
 * and the spinner arc are drawn on canvases sized in dp, and every length is converted with the
 * canvas density.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Image
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.input_clear
import xyz.valmevex.compose.nativeui.theme.NativeInputTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * tokens is accepted but nothing in this body reads it; the size comes from the theme's select
 * clear size instead.
 */
@Composable
internal fun NativeFieldClearButton(
    tokens: NativeInputTokens,
    visible: Boolean,
    icon: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Shrinking to 0.dp lets the button give up its layout space when hidden, not just fade out.
    val targetSize = if (visible) NativeThemeDefaults.semantic.select.clearSize else 0.dp
    val targetAlpha = if (visible) 1f else 0f
    // When visible flips during an animation, each animation restarts from its current value, so a
    // quick show then hide reverses smoothly instead of jumping.
    val animatedSize by animateDpAsState(targetValue = targetSize, label = "nativeClearSize")
    val animatedAlpha by animateFloatAsState(targetValue = targetAlpha, label = "nativeClearAlpha")

    Box(
        modifier = Modifier
            .size(animatedSize)
            .alpha(animatedAlpha)
            // The box still takes presses while it shrinks and fades, so presses are ignored once
            // visible is false.
            .clickable(interactionSource = null, indication = null, enabled = visible, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (visible) {
            // icon?.invoke() returns Unit, which is never null, so the bundled input_clear image
            // is drawn only when no icon is passed.
            icon?.invoke() ?: Image(painterResource(Res.drawable.input_clear), contentDescription = null)
        } else {
            // The placeholder fills the shrinking box during the hide animation.
            placeholder?.invoke()
        }
    }
}

/**
 * Takes the colour from the caller and draws on a fixed 18dp canvas.
 */
@Composable
internal fun NativeInputSearchIcon(color: Color) {
    Canvas(modifier = Modifier.size(18.dp)) {
        drawNativeInputSearchIcon(color, this)
    }
}

private fun drawNativeInputSearchIcon(
    color: Color,
    canvas: DrawScope,
) {
    // Worked on an 18px canvas at density 1: the stroke is 1.6px, the radius is 4.6px and the
    // centre is at (8.1, 7.92).
    val stroke = canvas.run { 1.6.dp.toPx() }
    val radius = canvas.run { 4.6.dp.toPx() }
    // The circle sits slightly up and left of center, which leaves room for the handle toward the
    // bottom-right corner.
    val center = Offset(canvas.size.width * 0.45f, canvas.size.height * 0.44f)
    canvas.drawCircle(color = color, radius = radius, center = center, style = Stroke(width = stroke))
    // Moving 0.68 × radius on both axes is about 0.96 × radius diagonally, so the handle starts
    // just inside the ring's edge.
    val handleStart = Offset(center.x + radius * 0.68f, center.y + radius * 0.68f)
    // Both ends stop 2.8dp short of the bottom-right corner. In the 18px example the handle runs
    // from about (11.2, 11.0) to (15.2, 15.2), which is roughly 4px on each axis.
    val handleEnd = Offset(
        canvas.size.width - canvas.run { 2.8.dp.toPx() },
        canvas.size.height - canvas.run { 2.8.dp.toPx() },
    )
    canvas.drawLine(
        color = color,
        start = handleStart,
        end = handleEnd,
        strokeWidth = stroke,
        cap = StrokeCap.Round,
    )
}

@Composable
internal fun NativeInputSpinnerSlot(
    active: Boolean,
    color: Color,
) {
    // The spinner stays composed even when inactive, and a size of 0.dp is what hides it and frees
    // its space.
    val targetSize = if (active) 14.dp else 0.dp
    val targetAlpha = if (active) 1f else 0f
    val animatedSize by animateDpAsState(targetValue = targetSize, label = "nativeInputSpinnerSize")
    val animatedAlpha by animateFloatAsState(targetValue = targetAlpha, label = "nativeInputSpinnerAlpha")
    // The size reaches 0.dp only when the animation ends, so the slot keeps shrinking space in the
    // row for the length of the animation.
    Box(
        modifier = Modifier.size(animatedSize).alpha(animatedAlpha),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner stays composed while the slot is inactive, so its infinite rotation keeps
        // running even at size zero.
        NativeInputSpinner(color = color)
    }
}

@Composable
private fun NativeInputSpinner(color: Color) {
    // One full turn takes 900ms at constant speed. Restart jumps from 360° back to 0°, the same
    // angle, so the loop shows no seam.
    val transition = rememberInfiniteTransition(label = "nativeInputSpinner")
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = 900, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
        label = "nativeInputSpinnerAngle",
    )
    // The rotation is set on the layer, which by default pivots around the 8dp canvas centre, so
    // the arc spins in place.
    Canvas(
        modifier = Modifier.size(8.dp).graphicsLayer { rotationZ = angle },
    ) {
        // A 270° sweep leaves a 90° gap, and that gap is what makes the turning visible.
        drawArc(
            color = color,
            startAngle = 0f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = 1.5.dp.toPx(), cap = StrokeCap.Round),
        )
    }
}
