/*
 * Provides the pieces behind a dropdown's show and hide behaviour: a chevron icon that fades
 * between two alpha levels, a setter that routes show changes to internal or caller-owned state,
 * and a delayed hide that rechecks hover before closing. Hover keep-alive is a wall-clock deadline
 * in hoverKeepAliveUntilMs, armed on opening for Hover triggers and reset to 0 on close.
 * Scheduling a hide cancels the previous job in closeJob before launching, so only the newest
 * scheduled close can fire, and closing also cancels the pending job. A dispose effect runs the
 * controller's close action when it leaves composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
private fun DropdownChevron(color: Color, expanded: Boolean) {
    val motion = NativeThemeDefaults.motion
    // Alpha goes to 1 when expanded and 0.86 when collapsed, timed by the theme's fast duration.
    val alphaState = animateFloatAsState(
        targetValue = if (expanded) 1f else 0.86f,
        animationSpec = tween(
            durationMillis = motion.durationFast,
            easing = NativeDropdownEaseInOut,
        ),
        label = "nativeDropdownChevronAlpha",
    )

    Canvas(
        modifier = Modifier
            .size(12.dp)
            .graphicsLayer(alpha = alphaState.value),
    ) {
        val strokePx = 2f.dp.toPx()
        val boxSizeDp = 12f
        // Keeps the horizontal coordinates inside the 12dp box.
        fun clampX(x: Float) = x.coerceIn(.35f, boxSizeDp - .35f).dp.toPx()
        fun dpY(y: Float) = y.dp.toPx()

        when (color) {
            else -> {
                // The points (4.9, 3.56), (8.24, 6) and (4.9, 8.44) dp form a right-pointing
                // chevron whose tip sits at y = 6, the vertical middle of the 12dp box.
                val chevron = Path().apply {
                    // X values are clamped to stay inside the box.
                    moveTo(clampX(4.9f), dpY(3.56f))
                    lineTo(clampX(8.24f), dpY(6f))
                    lineTo(clampX(4.9f), dpY(8.44f))
                }
                drawPath(
                    chevron,
                    color,
                    style = Stroke(
                        width = strokePx,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round,
                    ),
                )
            }
        }
    }
}

private val NativeDropdownEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

internal fun armHoverKeepAlive(
    trigger: NativeDropdownTrigger,
    hoverKeepAliveUntilMs: MutableState<Long>,
    extraMs: Long = 220L,
) {
    // Other triggers leave the deadline untouched, so only hover opening gets the grace window;
    // for example, opening at 1000 ms sets the deadline to 1220 ms.
    if (trigger != NativeDropdownTrigger.Hover) return
    hoverKeepAliveUntilMs.value = System.currentTimeMillis() + extraMs
}

internal fun nativeDropdownSetShow(
    isOpen: Boolean,
    showProp: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    internalShow: MutableState<Boolean>,
    trigger: NativeDropdownTrigger,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    triggerHovered: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    nestedMenuHoverCount: MutableState<Int>,
    show: Boolean,
) {
    // Returning early keeps onShowChange from firing for no-op requests and keeps hover tracking
    // from being reset while already closed.
    if (show == isOpen) return
    // When showProp is null the dropdown owns its state; otherwise only onShowChange reports the
    // change and the caller decides.
    if (showProp == null) internalShow.value = show
    onShowChange?.invoke(show)
    if (show) {
        armHoverKeepAlive(trigger, hoverKeepAliveUntilMs)
    }
    // Closing clears every hover flag and counter and zeroes the deadline, so the next open starts
    // fresh and a later hide does not wait.
    if (!show) {
        closeJob.value?.cancel()
        triggerHovered.value = false
        menuPanelHovered.value = false
        menuHoverCount.value = 0
        nestedMenuHoverCount.value = 0
        hoverKeepAliveUntilMs.value = 0L
    }
}

// Closes the menu after a short delay unless the pointer is still over the trigger or a menu,
// or the keep-alive window has not yet passed.
internal fun nativeDropdownScheduleHide(
    scope: CoroutineScope,
    closeJob: MutableState<Job?>,
    menuHovered: Boolean,
    triggerHovered: MutableState<Boolean>,
    nestedMenuHoverCount: MutableState<Int>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    isOpen: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    internalShow: MutableState<Boolean>,
    trigger: NativeDropdownTrigger,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
) {
    closeJob.value?.cancel()
    closeJob.value = scope.launch {
        delay(180)
        // Example: scheduled at 1000 ms with a deadline of 1220 ms, the check runs at 1180 ms,
        // finds 40 ms remaining and waits that long.
        val remainingKeepAliveMs = hoverKeepAliveUntilMs.value - System.currentTimeMillis()
        if (remainingKeepAliveMs > 0) delay(remainingKeepAliveMs)
        val now = System.currentTimeMillis()
        // menuHovered is the value captured when scheduling, while trigger hover, nested count and
        // keep-alive are re-read after the delay. If the keep-alive window is still running after
        // 180ms, the check waits until it ends.
        if (!triggerHovered.value && !menuHovered && nestedMenuHoverCount.value <= 0 && now >= hoverKeepAliveUntilMs.value) {
            // Passes the show prop as showProp and false as the request; isOpen is the value
            // captured at scheduling time.
            nativeDropdownSetShow(isOpen, show, onShowChange, internalShow, trigger, hoverKeepAliveUntilMs, closeJob, triggerHovered, menuPanelHovered, menuHoverCount, nestedMenuHoverCount, false)
        }
    }
}

private fun DisposableEffectScope.nativeDropdownDisposeEffect(controller: NativeDropdownController?): DisposableEffectResult {
    return onDispose {
        // The close action is optional, so disposal does nothing when there is no controller or no
        // action.
        controller?.closeAction?.invoke()
    }
}
