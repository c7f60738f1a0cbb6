/*
 * Collapses and expands content by animating its reported height between zero and its measured
 * height, while fading it in or out. Two launched effects drive separate height and opacity
 * Animatables from the same visibility flag. A custom measure policy reads the height progress to
 * shrink the layout, and a graphics layer reads the opacity progress. After a collapse finishes,
 * the content leaves composition unless keepMounted is set.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

private val NativeCollapseHeightEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private val NativeCollapseOpacityEnterEasing = CubicBezierEasing(0.4f, 0f, 1f, 1f)

private val NativeCollapseOpacityLeaveEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)

@Composable
fun NativeCollapseTransition(
    show: Boolean = true,
    collapsed: Boolean? = null,
    modifier: Modifier = Modifier,
    appear: Boolean = false,
    durationMillis: Int? = null,
    keepMounted: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
) {
    val motion = NativeThemeDefaults.motion
    // When collapsed is non-null it takes precedence over show, and true means expanded.
    val mergedShow = collapsed ?: show
    val resolvedDuration = durationMillis ?: motion.durationMid
    // The value starts at 1 only when initially shown with appear off; otherwise it starts at 0 so
    // the effect animates in on first composition.
    val heightProgress = remember { Animatable(if (mergedShow && !appear) 1f else 0f) }
    val opacityProgress = remember { Animatable(if (mergedShow && !appear) 1f else 0f) }
    var renderContent by remember { mutableStateOf(mergedShow) }

    LaunchedEffect(mergedShow, appear, resolvedDuration) {
        if (mergedShow) {
            renderContent = true
            // A partial value, such as 0.4 from an interrupted collapse, animates the rest of the
            // way. A value already at 1 just snaps.
            if (appear || heightProgress.value < 1f) {
                heightProgress.animateTo(1f, tween(durationMillis = resolvedDuration, easing = NativeCollapseHeightEasing))
            } else {
                heightProgress.snapTo(1f)
            }
        } else {
            heightProgress.animateTo(0f, tween(durationMillis = resolvedDuration, easing = NativeCollapseHeightEasing))
            // This runs only after animateTo completes; if a new show value cancels the effect
            // first, renderContent keeps its previous value.
            renderContent = keepMounted
        }
    }

    LaunchedEffect(mergedShow, appear, resolvedDuration) {
        if (mergedShow) {
            if (appear || opacityProgress.value < 1f) {
                opacityProgress.animateTo(1f, tween(durationMillis = resolvedDuration, easing = NativeCollapseOpacityEnterEasing))
            } else {
                opacityProgress.snapTo(1f)
            }
        } else {
            opacityProgress.animateTo(0f, tween(durationMillis = resolvedDuration, easing = NativeCollapseOpacityLeaveEasing))
        }
    }

    // Content is dropped only once it is hidden, fully collapsed and not kept mounted.
    if (!renderContent && heightProgress.value <= 0f && !keepMounted) return

    val measurePolicy = remember(heightProgress) {
        MeasurePolicy { measurables, constraints ->
            val child = measurables.firstOrNull()?.measure(constraints)
            val width = child?.width ?: constraints.minWidth
            val height = child?.height ?: 0
            // For a 200 px child at progress 0.25, the layout reports (200 × 0.25) = 50 px.
            val animatedHeight = (height * heightProgress.value).toInt().coerceIn(0, height)
            layout(width, animatedHeight) {
                // The child is always placed at full size, and clipToBounds hides whatever falls
                // below the animated height.
                child?.placeRelative(0, 0)
            }
        }
    }

    Layout(
        content = { Box { content() } },
        modifier = modifier
            .clipToBounds()
            .graphicsLayer { alpha = opacityProgress.value },
        measurePolicy = measurePolicy,
    )
}
