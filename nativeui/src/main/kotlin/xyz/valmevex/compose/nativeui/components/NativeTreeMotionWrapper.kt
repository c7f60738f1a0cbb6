/*
 * Supplies three pieces for tree rows: a click modifier, an animated wrapper for rows that appear
 * or disappear when a node expands or collapses, and an indeterminate loading spinner. The click
 * modifier pairs a primary single or double click with a press handler that gets the pointer
 * position. The wrapper builds a new transition for each motion revision and reports that revision
 * through onFinished once the animation settles. The spinner turns an infinitely repeating angle
 * into canvas drawing through a cached draw lambda.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Same control points as Compose's FastOutSlowInEasing, used for the size change in both
 * directions.
 */
private val NativeTreeEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
private val NativeTreeFadeInEasing = CubicBezierEasing(0.4f, 0f, 1f, 1f)
private val NativeTreeFadeOutEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)
/**
 * Enter and exit each run 200 ms, and the size and fade animations run in parallel.
 */
private const val NativeTreeMotionDurationMillis = 200
/**
 * The spinner's period is the theme's durationMid times this; for example, a durationMid of 300
 * would give 900 ms per turn.
 */
private const val NativeTreeLoadingDurationScale = 3

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun nativeTreeClickModifier(
    clickable: Boolean,
    interactionSource: MutableInteractionSource,
    hasDoubleClick: Boolean,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit,
    onSecondaryClick: (Offset) -> Unit,
): Modifier {
    // combinedClickable holds back a single click until the double-click window passes, so it is
    // used only when a double-click handler matters and plain clicks otherwise fire at once.
    val primaryClickModifier = if (hasDoubleClick) {
        Modifier.combinedClickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = clickable,
            onDoubleClick = onDoubleClick,
            onClick = onClick,
        )
    } else {
        Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = clickable,
            onClick = onClick,
        )
    }
    // With clickable false, the hover icon is chosen for a non-interactive row and the click
    // modifiers are disabled.
    val interactiveModifier = Modifier
        .pointerHoverIcon(nativeClickablePointerIcon(interactive = clickable))
        .then(primaryClickModifier)
    // Keyed on onSecondaryClick, so the handler lambda stays the same object between
    // recompositions and onPointerEvent keeps its input handling; a new callback produces a new
    // lambda.
    val press = remember<AwaitPointerEventScope.(PointerEvent) -> Unit>(onSecondaryClick) {
        { event ->
            secondaryPressHandler(onSecondaryClick, this, event)
        }
    }
    // Every Press event goes to secondaryPressHandler together with the pointer scope, alongside
    // the primary click handling.
    return interactiveModifier.onPointerEvent(PointerEventType.Press, onEvent = press)
}

@Composable
internal fun NativeTreeMotionWrapper(
    motion: NativeTreeMotion,
    onFinished: (Int) -> Unit,
    content: @Composable (NativeTreeVisibleNode) -> Unit,
) {
    // Keying on revision discards the old transition, so each new motion starts fresh rather than
    // continuing the previous one.
    val visibleState = remember(motion.revision) {
        // Expand runs false to true and enters; Collapse runs true to false and exits. Any other
        // mode starts false with target false, so the state is idle at once and onFinished fires
        // without animating.
        MutableTransitionState(
            initialState = motion.mode == NativeTreeMotionMode.Collapse,
        ).apply {
            targetState = motion.mode == NativeTreeMotionMode.Expand
        }
    }
    // Rerun whenever the idle flag or either state changes, so the settled moment is observed.
    LaunchedEffect(
        visibleState.isIdle,
        visibleState.currentState,
        visibleState.targetState,
        motion.revision,
    ) {
        // Both checks are needed: isIdle alone could hold before currentState has reached the
        // target.
        if (visibleState.isIdle && visibleState.currentState == visibleState.targetState) {
            onFinished(motion.revision)
        }
    }
    AnimatedVisibility(
        visibleState = visibleState,
        enter = expandVertically(
            animationSpec = tween(
                durationMillis = NativeTreeMotionDurationMillis,
                easing = NativeTreeEasing,
            ),
        ) + fadeIn(
            animationSpec = tween(
                durationMillis = NativeTreeMotionDurationMillis,
                easing = NativeTreeFadeInEasing,
            ),
        ),
        exit = shrinkVertically(
            animationSpec = tween(
                durationMillis = NativeTreeMotionDurationMillis,
                easing = NativeTreeEasing,
            ),
        ) + fadeOut(
            animationSpec = tween(
                durationMillis = NativeTreeMotionDurationMillis,
                easing = NativeTreeFadeOutEasing,
            ),
        ),
    ) {
        // animatedMotionItems renders the motion's rows through content, inside the animated
        // container.
        animatedMotionItems(
            motion = motion,
            content = content,
        )
    }
}

@Composable
internal fun NativeTreeLoadingSpinner(
    color: Color,
    size: Dp,
    strokeWidth: Dp,
) {
    val motion = NativeThemeDefaults.motion
    val transition = rememberInfiniteTransition(label = "nativeTreeLoading")
    val rotation = transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = motion.durationMid * NativeTreeLoadingDurationScale,
                easing = LinearEasing,
            ),
        ),
        label = "nativeTreeLoadingRotation",
    )

    // The State object is passed rather than its value; it stays the same each frame, so the
    // lambda is not rebuilt per frame.
    val drawBlock = remember(rotation, color, strokeWidth) {
        { drawScope: DrawScope ->
            nativeTreeLoadingSpinnerDraw(
                rotation = rotation,
                color = color,
                strokeWidth = strokeWidth,
                drawScope = drawScope,
            )
        }
    }
    Canvas(
        modifier = Modifier.size(size),
        onDraw = drawBlock,
    )
}
