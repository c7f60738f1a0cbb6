/*
 * Draws loading indicators in Compose: an animated arc spinner on a Canvas, and a wrapper that
 * shows it either alone or over dimmed content that cannot receive input. NativeSpin resolves the
 * colour, the relative stroke width and the visibility (including a start delay). It then hands
 * off to NativeSpinBody, which stacks the indicator above an optional description.
 * NativeSpinIndicator picks between the arc spinner and a rotating custom icon. The arc spinner
 * combines two linear infinite loops into a start angle and sweep each frame: one of configurable
 * length and one fixed at 3000 ms. Stroke width travels as a dp number and becomes pixels only
 * inside the canvas.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.PI

/**
 * One full extra turn of the whole arc every 3000 ms, added on top of the phase-driven rotation.
 */
private const val NativeBaseLoadingContainerDurationMillis = 3000
/**
 * Period of one full turn of a custom icon when rotateIcon is true.
 */
private const val NativeSpinCustomIconRotateDurationMillis = 2000
/**
 * Alpha applied to wrapped content while the spinner overlay is visible; content returns to 1
 * otherwise.
 */
private const val NativeSpinContentSpinningOpacity = 0.5f

@Composable
fun NativeLoadingSpinner(
    modifier: Modifier = Modifier,
    size: Dp = 14.dp,
    color: Color,
    strokeWidth: Float = 1.8f,
    sweepAngle: Float = 300f,
    durationMillis: Int? = null,
    scale: Float = 1f,
    trackAlpha: Float = 0f
) {
    // Falls back to the theme's slow duration, and the floor of 1 keeps the tween length positive
    // when 0 or a negative value is passed.
    val resolvedDurationMillis = (durationMillis ?: NativeThemeDefaults.motion.durationSlow).coerceAtLeast(1)
    val safeScale = scale.coerceAtLeast(0.01f)
    val safeStroke = strokeWidth.coerceAtLeast(0.6f)
    // Caps the sweep between 20 and 340 degrees, so the arc can neither close into a full ring nor
    // be capped below 20 degrees.
    val safeSweep = sweepAngle.coerceIn(20f, 340f)
    val safeTrackAlpha = trackAlpha.coerceIn(0f, 1f)

    val transition = rememberInfiniteTransition(label = "nativeLoadingSpinner")
    val phase = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = resolvedDurationMillis,
                easing = LinearEasing
            )
        ),
        label = "nativeLoadingSpinnerPhase"
    ).value
    val containerPhase = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = NativeBaseLoadingContainerDurationMillis,
                easing = LinearEasing
            )
        ),
        label = "nativeLoadingSpinnerContainerPhase"
    ).value
    // At phase 1 this gives 270 and arcRotation gives 450, together 720, a whole number of turns,
    // so the angle when the loop restarts matches phase 0 and the wrap shows no jump.
    val headRotation = 270f * phase
    val arcRotation = lerpThreeStops(
        fraction = phase,
        start = 0f,
        middle = 135f,
        end = 450f
    )
    // The factor drops from 5.67 to 1.42 at mid-cycle and returns, so the arc grows and then
    // shrinks once per phase cycle.
    val dashOffsetFactor = lerpThreeStops(
        fraction = phase,
        start = 5.67f,
        middle = 1.42f,
        end = 5.67f
    )

    Canvas(
        modifier = modifier
            .size(size)
            .graphicsLayer {
                scaleX = safeScale
                scaleY = safeScale
            }
    ) {
        // Uses the smaller side so stroke and radius are sized against the square that fits the
        // canvas.
        val drawSize = kotlin.math.min(this.size.width, this.size.height).coerceAtLeast(1f)
        // The dp stroke is converted to pixels here and cannot exceed the drawing size.
        val resolvedStroke = safeStroke.dp.toPx().coerceAtMost(drawSize)
        val indicatorRadius = ((drawSize / 2f) - resolvedStroke / 2f).coerceAtLeast(0.1f)
        val arcLength = (2f * PI.toFloat() * indicatorRadius).coerceAtLeast(1f)
        val dashArray = 5.67f * indicatorRadius
        val dashOffset = dashOffsetFactor * indicatorRadius
        // The radius cancels out, leaving (5.67 - factor) / 2π of a turn: at mid-cycle (5.67 -
        // 1.42) / 6.283 × 360 ≈ 243.5 degrees, while at phase 0 or 1 the sweep is 0.
        val sweep = ((dashArray - dashOffset).coerceAtLeast(0f) / arcLength) * 360f
        // The 8-degree floor keeps a short dot visible at the cycle ends, and the cap applies the
        // caller's sweepAngle limit.
        val dynamicSweep = sweep.coerceIn(8f, safeSweep)
        // drawArc measures 0 degrees at three o'clock, so subtracting 90 starts the motion from
        // twelve o'clock.
        val startAngle = (
            containerPhase * 360f +
                headRotation +
                arcRotation -
                90f
            )

        // The full-circle track is drawn only for a positive alpha, underneath the moving arc.
        if (safeTrackAlpha > 0f) {
            drawArc(
                color = color.copy(alpha = safeTrackAlpha),
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                style = Stroke(width = resolvedStroke, cap = StrokeCap.Round)
            )
        }

        drawArc(
            color = color,
            startAngle = startAngle,
            sweepAngle = dynamicSweep,
            useCenter = false,
            style = Stroke(width = resolvedStroke, cap = StrokeCap.Round)
        )
    }
}

// Linear interpolation through start -> middle (at 0.5) -> end (at 1).
private fun lerpThreeStops(
    fraction: Float,
    start: Float,
    middle: Float,
    end: Float
): Float {
    // Fractions outside 0..1 are clamped to the end stops. Example with 0, 135, 450 at fraction
    // 0.75: local = 0.5, so 135 + 315 × 0.5 = 292.5.
    val t = fraction.coerceIn(0f, 1f)
    return if (t <= 0.5f) {
        val local = t / 0.5f
        start + (middle - start) * local
    } else {
        val local = (t - 0.5f) / 0.5f
        middle + (end - middle) * local
    }
}

@Composable
fun NativeSpin(
    modifier: Modifier = Modifier,
    spinning: Boolean = true,
    show: Boolean? = null,
    description: String? = null,
    size: Dp = NativeThemeDefaults.metrics.heightMedium,
    color: Color = NativeThemeDefaults.palette.primary,
    stroke: Color? = null,
    delayMillis: Int = 0,
    rotateIcon: Boolean = true,
    strokeWidth: Float? = null,
    radius: Float = 100f,
    scale: Float = 1f,
    icon: (@Composable () -> Unit)? = null,
    descriptionContent: (@Composable () -> Unit)? = null,
    contentModifier: Modifier = Modifier,
    content: (@Composable BoxScope.() -> Unit)? = null
) {
    val motion = NativeThemeDefaults.motion
    // A non-null show overrides spinning, and a non-null stroke overrides color.
    val actualSpinning = show ?: spinning
    val actualColor = stroke ?: color
    val hasContent = content != null
    val resolvedStrokeWidth = remember(size, strokeWidth, radius) {
        nativeSpinStrokeWidthDp(size, strokeWidth, radius)
    }
    // The state is recreated when content appears or disappears. Its first value already matches
    // what the effect will set, so the overlay does not flash for a frame before the effect runs.
    val visible = remember(hasContent) { mutableStateOf(!hasContent || (actualSpinning && delayMillis <= 0)) }

    // Any change of these keys cancels a pending delay and restarts the effect, so turning
    // spinning off during the wait sets visible to false instead of letting the old coroutine show
    // the overlay.
    LaunchedEffect(hasContent, actualSpinning, delayMillis) {
        if (!hasContent) {
            visible.value = true
            return@LaunchedEffect
        }
        if (!actualSpinning) {
            visible.value = false
            return@LaunchedEffect
        }
        val safeDelay = delayMillis.coerceAtLeast(0)
        if (safeDelay <= 0) {
            visible.value = true
        } else {
            visible.value = false
            delay(safeDelay.toLong())
            if (actualSpinning) {
                visible.value = true
            }
        }
    }

    // Without wrapped content the spinner is always drawn; spinning, show and delayMillis have no
    // effect on it.
    if (content == null) {
        NativeSpinBody(
            modifier = modifier,
            size = size,
            color = actualColor,
            strokeWidth = resolvedStrokeWidth,
            scale = scale,
            rotateIcon = rotateIcon,
            icon = icon,
            description = description,
            descriptionContent = descriptionContent
        )
        return
    }

    // Content fades to half opacity while the overlay is visible and back to full when it hides,
    // over the theme's mid duration.
    val contentAlpha = animateFloatAsState(
        targetValue = if (visible.value) NativeSpinContentSpinningOpacity else 1f,
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = FastOutSlowInEasing
        ),
        label = "nativeSpinContentOpacity"
    ).value

    // Later children draw above earlier ones, so the content sits at the bottom, the input blocker
    // above it and the spinner on top.
    Box(modifier = modifier) {
        Box(
            modifier = contentModifier.graphicsLayer { alpha = contentAlpha }
        ) {
            content()
        }
        // The blocker is removed as soon as visible turns false, so the content accepts touches
        // again while the spinner is still fading out.
        if (visible.value) {
            // Blocks pointer input to the wrapped content while the spinner is shown.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .pointerInput(Unit) {
                        awaitPointerEventScope {
                            while (true) {
                                awaitPointerEvent().changes.forEach { it.consume() }
                            }
                        }
                    }
            )
        }
        // matchParentSize sizes the overlay to the content box, so the spinner centres over the
        // content instead of enlarging the layout.
        AnimatedVisibility(
            visible = visible.value,
            modifier = Modifier.matchParentSize(),
            enter = fadeIn(animationSpec = tween(motion.durationMid, easing = FastOutSlowInEasing)),
            exit = fadeOut(animationSpec = tween(motion.durationMid, easing = FastOutSlowInEasing))
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                NativeSpinBody(
                    size = size,
                    color = actualColor,
                    strokeWidth = resolvedStrokeWidth,
                    scale = scale,
                    rotateIcon = rotateIcon,
                    icon = icon,
                    description = description,
                    descriptionContent = descriptionContent
                )
            }
        }
    }
}

@Composable
private fun NativeSpinBody(
    modifier: Modifier = Modifier,
    size: Dp,
    color: Color,
    strokeWidth: Float,
    scale: Float,
    rotateIcon: Boolean,
    icon: (@Composable () -> Unit)?,
    description: String?,
    descriptionContent: (@Composable () -> Unit)?
) {
    // Puts the indicator above the description with 8 dp between them, both centred horizontally.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A track alpha of 0 means the spinner shows no background ring here.
        NativeSpinIndicator(
            size = size,
            color = color,
            strokeWidth = strokeWidth,
            scale = scale,
            rotateIcon = rotateIcon,
            trackAlpha = 0f,
            icon = icon
        )
        if (description != null || descriptionContent != null) {
            // Providing the spinner colour lets custom description content inherit it through
            // LocalContentColor.
            CompositionLocalProvider(LocalContentColor provides color) {
                // Custom description content takes priority; the plain string is used only when no
                // content lambda is given.
                if (descriptionContent != null) {
                    descriptionContent()
                } else {
                    NativeSpinDescription(description = description, color = color)
                }
            }
        }
    }
}

@Composable
private fun NativeSpinIndicator(
    size: Dp,
    color: Color,
    strokeWidth: Float,
    scale: Float,
    rotateIcon: Boolean,
    trackAlpha: Float,
    icon: (@Composable () -> Unit)?
) {
    if (icon == null) {
        // With no icon, the default spinner is used with its default sweep and the theme's slow
        // duration.
        NativeLoadingSpinner(
            size = size,
            color = color,
            strokeWidth = strokeWidth,
            scale = scale,
            trackAlpha = trackAlpha
        )
    } else {
        // A custom icon spins one full turn every 2000 ms inside a box of the indicator size; with
        // rotateIcon false it stays still.
        val rotation = if (rotateIcon) {
            rememberInfiniteTransition(label = "nativeSpinIcon").animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = NativeSpinCustomIconRotateDurationMillis,
                        easing = LinearEasing
                    )
                ),
                label = "nativeSpinIconRotation"
            ).value
        } else {
            0f
        }
        Box(
            modifier = Modifier
                .size(size)
                .graphicsLayer {
                    rotationZ = if (rotateIcon) rotation else 0f
                },
            contentAlignment = Alignment.Center
        ) {
            CompositionLocalProvider(LocalContentColor provides color) {
                icon()
            }
        }
    }
}

@Composable
private fun NativeSpinDescription(
    description: String?,
    color: Color
) {
    // Nothing is emitted for a null description; text is shown at a fixed 14 sp.
    if (description == null) return
    Text(
        text = description,
        color = color,
        fontSize = 14.sp
    )
}

private fun nativeSpinStrokeWidthDp(
    size: Dp,
    strokeWidth: Float?,
    radius: Float
): Float {
    // The relative width is expressed against a circle of the given radius, and the floor of 1
    // keeps the divisor positive.
    val safeRadius = radius.coerceAtLeast(1f)
    val relativeStrokeWidth = strokeWidth ?: nativeSpinDefaultRelativeStrokeWidth(size)
    // Scales the relative width to the actual size. With defaults, size 40 dp gives 40 × 16 / 200
    // = 3.2 and size 20 dp gives 20 × 20 / 200 = 2.0, while 0.6 matches the spinner's own minimum.
    return (size.value * relativeStrokeWidth / (safeRadius * 2f)).coerceAtLeast(0.6f)
}

/**
 * Smaller indicators get a proportionally thicker stroke: 20 up to 28 dp, 16 from 40 dp, and 18 in
 * between.
 */
private fun nativeSpinDefaultRelativeStrokeWidth(size: Dp): Float = when {
    size <= 28.dp -> 20f
    size >= 40.dp -> 16f
    else -> 18f
}
