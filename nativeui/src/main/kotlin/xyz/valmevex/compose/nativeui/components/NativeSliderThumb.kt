/*
 * Draws a slider thumb, either from caller content or as a default circle sized by the spec and
 * filled with the theme's slider thumb color. The shadow elevation is animated over the theme's
 * fast duration each time the interaction flags change. This animation is set up even when custom
 * content replaces the circle.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * The curve starts quickly and settles gently into its target, and only the shadow animation uses
 * it.
 */
private val NativeSliderEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Slider thumb. Shows [content] when given; otherwise draws a round thumb whose
 * shadow rises while the thumb is active, focused or hovered.
 */
@Composable
internal fun NativeSliderThumb(
    modifier: Modifier,
    active: Boolean,
    focused: Boolean,
    hovered: Boolean,
    disabled: Boolean,
    spec: NativeSliderSpec,
    content: (@Composable (Boolean) -> Unit)?,
) {
    val motion = NativeThemeDefaults.motion
    val tokens = NativeThemeDefaults.semantic.slider
    // The target is 3 only when the thumb is neither active, focused nor hovered. Any one flag
    // raises it to 4, so hovering alone animates 3 to 4 dp.
    val shadowElevation by animateFloatAsState(
        targetValue = if (!active && !focused && !hovered) 3f else 4f,
        animationSpec = tween(durationMillis = motion.durationFast, easing = NativeSliderEasing),
        label = "nativeSliderThumbShadow",
    )
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (content != null) {
            // Custom content may overflow the thumb bounds.
            Box(
                modifier = Modifier.wrapContentSize(unbounded = true),
                contentAlignment = Alignment.Center,
            ) {
                // The active flag is passed so custom content can restyle itself while being
                // dragged.
                content(active)
            }
        } else {
            // The shadow comes before the background so it sits beneath the fill, and clip=false
            // keeps it from being cut at the circle's edge.
            Box(
                modifier = Modifier
                    .size(spec.thumbSize)
                    .shadow(shadowElevation.dp, CircleShape, clip = false)
                    .background(tokens.thumbBackground, CircleShape),
                contentAlignment = Alignment.Center,
            ) {}
        }
    }
}
