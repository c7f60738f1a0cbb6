/*
 * Draws a Compose loading indicator: an animated arc spinner or a rotating custom icon, with an
 * optional description, and an overlay mode that dims wrapped content and blocks its input.
 * NativeSpin resolves which flags and colours win, turns size and radius into a stroke width, and
 * hands everything to NativeSpinBody. Without content that body is drawn directly. With content it
 * sits in an AnimatedVisibility overlay whose visibility a LaunchedEffect controls, after an
 * optional delay. NativeSpinBody stacks NativeSpinIndicator over the description, and the
 * indicator falls back to NativeLoadingSpinner when no icon is given.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import kotlin.math.max
import kotlin.math.min

/**
 * Draws a single arc whose length and angle change over each cycle while the whole arc also turns
 * on its own slower period; strokeWidth is read as dp.
 */
@Composable
fun NativeLoadingSpinner(
    modifier: Modifier = Modifier,
    size: Dp = NativeSpinSmallSize,
    color: Color,
    strokeWidth: Float = NativeSpinDefaultStroke,
    sweepAngle: Float = NativeSpinActiveSweep,
    durationMillis: Int? = null,
    scale: Float = 1f,
    trackAlpha: Float = 0f,
) {
    // A null duration falls back to the theme's slow duration, and the floor of 1 keeps the tween
    // from having zero length.
    val resolvedDurationMillis = (durationMillis ?: NativeThemeDefaults.motion.durationSlow)
        .coerceAtLeast(1)
    val safeScale = scale.coerceAtLeast(MinAnimationScale)
    val safeStroke = strokeWidth.coerceAtLeast(MinNativeStrokeWidth)
    // Clamps the largest arc length, so a requested 360 becomes 340.
    val safeSweep = sweepAngle.coerceIn(MinNativeSweep, MaxNativeSweep)
    val safeTrackAlpha = trackAlpha.coerceIn(0f, 1f)
    val transition = rememberInfiniteTransition(label = "nativeLoadingSpinner")
    // One pass from 0 to 1 is one cycle of head rotation and arc growth and shrinkage.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = resolvedDurationMillis,
                easing = LinearEasing,
            ),
        ),
        label = "nativeLoadingSpinnerPhase",
    )
    // Runs on a fixed 3000 ms period whatever durationMillis is, so the two rotations drift
    // against each other instead of repeating in step.
    val containerPhase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = NativeBaseLoadingContainerDurationMillis,
                easing = LinearEasing,
            ),
        ),
        label = "nativeLoadingSpinnerContainerPhase",
    )
    val headRotation = 270f * phase
    // At phase 0.25 this gives 67.5 degrees; at 0.75 it gives 135 + 315 * 0.5 = 292.5.
    val arcRotation = lerpThreeStops(phase, 0f, 135f, 450f)
    // The factor falls from 5.67 to 1.42 at mid-cycle and back, so the visible length (5.67 -
    // factor) * radius grows from zero and shrinks again.
    val dashOffsetFactor = lerpThreeStops(phase, 5.67f, 1.42f, 5.67f)
    val containerRotation = 360f * containerPhase

    Canvas(
        modifier = modifier
            .size(size)
            .graphicsLayer {
                scaleX = safeScale
                scaleY = safeScale
            },
    ) {
        // The floor of 1 keeps radius and circumference above zero on an empty canvas.
        val minDimension = min(this.size.width, this.size.height).coerceAtLeast(1f)
        val stroke = safeStroke.dp.toPx().coerceAtMost(minDimension)
        // Insetting by half the stroke keeps the stroke's outer edge inside the canvas.
        val radius = (minDimension / 2f - stroke / 2f).coerceAtLeast(NativeSpinMinRadius)
        val circumference = (2f * PI.toFloat() * radius).coerceAtLeast(1f)
        val dashArrayLength = 5.67f * radius
        val dashOffsetLength = dashOffsetFactor * radius
        // At mid-cycle the visible length is 4.25 * radius, and 4.25 / 2π * 360 ≈ 243.5 degrees,
        // which falls inside the default 8 to 300 range; at phase 0 the length is 0, so the 8
        // degree floor applies.
        val dynamicSweep = (max(dashArrayLength - dashOffsetLength, 0f) / circumference * 360f)
            .coerceIn(NativeSpinMinDynamicSweep, safeSweep)
        // drawArc measures 0 degrees at three o'clock, so subtracting 90 puts zero rotation at the
        // top.
        val start = containerRotation + headRotation + arcRotation - 90f

        // The full-circle track under the arc is drawn only when its alpha is above zero.
        if (safeTrackAlpha > 0f) {
            drawArc(
                color = color.copy(alpha = safeTrackAlpha),
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                style = Stroke(
                    width = stroke,
                    cap = StrokeCap.Round,
                ),
            )
        }

        drawArc(
            color = color,
            startAngle = start,
            sweepAngle = dynamicSweep,
            useCenter = false,
            style = Stroke(
                width = stroke,
                cap = StrokeCap.Round,
            ),
        )
    }
}

/**
 * show overrides spinning and stroke overrides color. Without content the indicator is always
 * shown, whatever spinning, show or delayMillis say.
 */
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
    content: (@Composable BoxScope.() -> Unit)? = null,
) {
    val motion = NativeThemeDefaults.motion
    val actualSpinning = show ?: spinning
    val actualColor = stroke ?: color
    val hasContent = content != null
    // Recomputed only when size, strokeWidth or radius changes.
    val resolvedStrokeWidth = remember(size, strokeWidth, radius) {
        nativeSpinStrokeWidthDp(
            size = size,
            strokeWidth = strokeWidth,
            radius = radius,
        )
    }
    // The starting value matches what the effect will set when there is no delay, so the overlay
    // does not flash hidden for a frame; the state resets when content appears or disappears.
    var visible by remember(hasContent) {
        mutableStateOf(!hasContent || (actualSpinning && delayMillis <= 0))
    }

    // A key change cancels the running effect, including a pending delay, so turning spinning off
    // during the delay stops the overlay from appearing.
    LaunchedEffect(hasContent, actualSpinning, delayMillis) {
        if (!hasContent) {
            visible = true
            return@LaunchedEffect
        }

        if (!actualSpinning) {
            visible = false
            return@LaunchedEffect
        }

        val safeDelay = delayMillis.coerceAtLeast(0)
        if (safeDelay <= 0) {
            visible = true
        } else {
            visible = false
            delay(safeDelay.toLong())
            if (actualSpinning) {
                visible = true
            }
        }
    }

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
            descriptionContent = descriptionContent,
        )
        return
    }

    // While the overlay is shown, the content fades to half opacity; it fades back to full when
    // the overlay hides.
    val contentAlpha by animateFloatAsState(
        targetValue = if (visible) NativeSpinContentSpinningOpacity else 1f,
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = FastOutSlowInEasing,
        ),
        label = "nativeSpinContentOpacity",
    )
    Box(modifier = modifier) {
        // contentModifier applies only to the wrapped content, while modifier sizes the outer box
        // that the overlay matches.
        Box(
            modifier = contentModifier.graphicsLayer {
                alpha = contentAlpha
            },
            content = content,
        )

        // The blocking layer is only composed while visible, so input returns the moment
        // visibility turns false, even while the fade-out is still running.
        if (visible) {
            // Swallows pointer events so the content can't be used while loading.
            Box(
                modifier = Modifier.matchParentSize().pointerInput(Unit) {
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            event.changes.forEach { change -> change.consume() }
                        }
                    }
                },
            )
        }

        // matchParentSize lets the overlay take the content's size without changing how the box is
        // measured.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.matchParentSize(),
            enter = fadeIn(
                animationSpec = tween(
                    durationMillis = motion.durationMid,
                    easing = FastOutSlowInEasing,
                ),
                initialAlpha = 0f,
            ),
            exit = fadeOut(
                animationSpec = tween(
                    durationMillis = motion.durationMid,
                    easing = FastOutSlowInEasing,
                ),
                targetAlpha = 0f,
            ),
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                NativeSpinBody(
                    size = size,
                    color = actualColor,
                    strokeWidth = resolvedStrokeWidth,
                    scale = scale,
                    rotateIcon = rotateIcon,
                    icon = icon,
                    description = description,
                    descriptionContent = descriptionContent,
                )
            }
        }
    }
}

/**
 * Stacks the indicator above the description with 8 dp between them, centred horizontally; the
 * track is always switched off here.
 */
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
    descriptionContent: (@Composable () -> Unit)?,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NativeSpinIndicator(
            size = size,
            color = color,
            strokeWidth = strokeWidth,
            scale = scale,
            rotateIcon = rotateIcon,
            trackAlpha = 0f,
            icon = icon,
        )
        if (description != null || descriptionContent != null) {
            // Providing the colour as LocalContentColor lets a custom descriptionContent pick up
            // the indicator colour; descriptionContent wins over the plain text.
            CompositionLocalProvider(LocalContentColor provides color) {
                if (descriptionContent != null) {
                    descriptionContent()
                } else {
                    NativeSpinDescription(
                        description = description,
                        color = color,
                    )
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
    icon: (@Composable () -> Unit)?,
) {
    // With no icon, the arc spinner is drawn using the caller's stroke width, scale and track
    // alpha.
    if (icon == null) {
        NativeLoadingSpinner(
            size = size,
            color = color,
            strokeWidth = strokeWidth,
            scale = scale,
            trackAlpha = trackAlpha,
        )
        return
    }

    // A custom icon makes one full turn every 2000 ms, and the transition exists only while
    // rotateIcon is true.
    val rotation = if (rotateIcon) {
        val transition = rememberInfiniteTransition(label = "nativeSpinIcon")
        val animatedRotation by transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = NativeSpinCustomIconRotateDurationMillis,
                    easing = LinearEasing,
                ),
            ),
            label = "nativeSpinIconRotation",
        )
        animatedRotation
    } else {
        0f
    }

    Box(
        modifier = Modifier
            .size(size)
            .graphicsLayer {
                rotationZ = if (rotateIcon) rotation else 0f
            },
        contentAlignment = Alignment.Center,
    ) {
        CompositionLocalProvider(LocalContentColor provides color) {
            icon()
        }
    }
}

@Composable
private fun NativeSpinDescription(
    description: String?,
    color: Color,
) {
    // A null description renders nothing.
    val safeDescription = description ?: return
    Text(
        text = safeDescription,
        color = color,
        fontSize = 14.sp,
    )
}

/**
 * Scales a stroke given relative to a circle of the given radius to the actual size. For a 32 dp
 * size with the default relative width of 18 and radius 100, the result is 32 * 18 / 200 = 2.88;
 * the floor is 0.6.
 */
private fun nativeSpinStrokeWidthDp(
    size: Dp,
    strokeWidth: Float?,
    radius: Float,
): Float {
    val safeRadius = radius.coerceAtLeast(1f)
    val relativeStrokeWidth = strokeWidth ?: nativeSpinDefaultRelativeStrokeWidth(size)
    return (size.value * relativeStrokeWidth / (safeRadius * 2f))
        .coerceAtLeast(MinNativeStrokeWidth)
}

/**
 * Smaller spinners get a relatively thicker stroke: 20 up to 28 dp, 16 from 40 dp, and 18 between.
 */
private fun nativeSpinDefaultRelativeStrokeWidth(size: Dp): Float {
    return when {
        size <= 28.dp -> 20f
        size >= 40.dp -> 16f
        else -> 18f
    }
}

/**
 * Interpolates linearly from start to middle over the first half of phase and from middle to end
 * over the second; with 0, 135 and 450, a phase of 0.5 gives 135 and a phase of 1 gives 450.
 */
private fun lerpThreeStops(
    phase: Float,
    start: Float,
    middle: Float,
    end: Float,
): Float {
    // Clamping keeps out-of-range phases from extrapolating past start or end.
    val p = phase.coerceIn(0f, 1f)
    return if (p <= 0.5f) {
        val t = p / 0.5f
        start + (middle - start) * t
    } else {
        val t = (p - 0.5f) / 0.5f
        middle + (end - middle) * t
    }
}

private val NativeSpinSmallSize = 14.dp

private const val NativeSpinDefaultStroke = 1.8f

private const val NativeSpinActiveSweep = 300f

private const val NativeSpinMinDynamicSweep = 8f

/**
 * Alpha applied to wrapped content while the overlay is visible.
 */
private const val NativeSpinContentSpinningOpacity = 0.5f

/**
 * Floor for the arc radius when the stroke fills most of the canvas.
 */
private const val NativeSpinMinRadius = 0.1f

private const val MinAnimationScale = 0.01f

private const val MinNativeStrokeWidth = 0.6f

private const val MinNativeSweep = 20f

private const val MaxNativeSweep = 340f

/**
 * Period of the slow whole-arc rotation, separate from the arc cycle duration.
 */
private const val NativeBaseLoadingContainerDurationMillis = 3000

private const val NativeSpinCustomIconRotateDurationMillis = 2000
