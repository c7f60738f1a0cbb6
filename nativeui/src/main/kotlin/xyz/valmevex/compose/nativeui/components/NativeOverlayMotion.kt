/*
 * Animates one progress value between 0 and 1 as an overlay shows or hides, and derives its alpha
 * and scale from it. rememberNativeOverlayScaleMotion runs during composition and returns a new
 * NativeOverlayScaleMotion on each recomposition. nativeOverlayScaleLayer then applies that
 * snapshot through a graphics layer, so a caller passes the returned motion straight into the
 * modifier.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Easing used while an overlay animates in.
 */
val NativeOverlayEaseOut = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

/**
 * Used while the overlay animates out, when visible is false.
 */
val NativeOverlayEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

val NativeOverlayEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
fun rememberNativeOverlayScaleMotion(
    visible: Boolean,
    hiddenScale: Float = 0.9f,
    durationMillis: Int? = null,
    label: String = "nativeOverlayScaleMotion",
    onFinished: ((Float) -> Unit)? = null,
): NativeOverlayScaleMotion {
    val motion = NativeThemeDefaults.motion
    // A null durationMillis falls back to the theme's fast motion duration.
    val duration = durationMillis ?: motion.durationFast
    // The easing follows the direction of travel, and the finished listener is remembered per
    // onFinished so recomposition keeps the same lambda.
    val progress = animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(
            durationMillis = duration,
            easing = if (visible) NativeOverlayEaseOut else NativeOverlayEaseIn,
        ),
        label = label,
        finishedListener = remember(onFinished) { { value: Float -> onFinished?.invoke(value) } },
    ).value

    // Scale moves linearly from hiddenScale to 1. With hiddenScale 0.9 and progress 0.5, scale is
    // 0.9 + 0.1 × 0.5 = 0.95, while alpha equals progress.
    return NativeOverlayScaleMotion(
        progress = progress,
        alpha = progress,
        scale = hiddenScale + (1f - hiddenScale) * progress,
    )
}

fun Modifier.nativeOverlayScaleLayer(
    motion: NativeOverlayScaleMotion,
    transformOrigin: TransformOrigin,
    shadowElevation: Dp = 0.dp,
    shape: Shape? = null,
    clip: Boolean = false,
    fadeSurface: Boolean = false,
): Modifier =
    graphicsLayer {
        // Without fadeSurface the layer stays fully opaque while it scales, and it drops to 0 only
        // once progress is at or below 0.001, near the end of an exit.
        alpha = when {
            fadeSurface -> motion.alpha
            motion.progress <= 0.001f -> 0f
            else -> 1f
        }
        scaleX = motion.scale
        scaleY = motion.scale
        this.transformOrigin = transformOrigin
        // A shape, and so clip, is applied only when one is given.
        if (shape != null) {
            this.shape = shape
            this.clip = clip
        }
        // Shadow elevation is set only when it is positive, converted to pixels with the layer's
        // density.
        if (shadowElevation > 0.dp) {
            this.shadowElevation = shadowElevation.toPx()
        }
    }
