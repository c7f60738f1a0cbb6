/*
 * Shows a number counting from one value to another inside a Material 3 Text, stepping once per
 * frame along a quintic ease-out curve and formatting each step through the native formatter.
 * Changes of active, from, to or duration, and the playTarget lambda handed to the controller's
 * binding, all increment a request counter. Each new counter value relaunches the frame loop,
 * which cancels any run in progress. A controller holds one play action at a time, installed and
 * removed as the composable enters and leaves composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

fun NativeNumberAnimationController.install(actions: NativeNumberAnimationControllerActions) {
    playAction = actions.play
}

fun NativeNumberAnimationController.uninstall(actions: NativeNumberAnimationControllerActions) {
    // The identity check stops a composable leaving composition from clearing an action that
    // another composable sharing this controller installed later.
    if (playAction === actions.play) playAction = null
}

@Composable
fun rememberNativeNumberAnimationController(): NativeNumberAnimationController = remember {
    NativeNumberAnimationController()
}

@Composable
fun NativeNumberAnimation(
    modifier: Modifier = Modifier,
    from: Double = 0.0,
    to: Double = 0.0,
    active: Boolean = true,
    duration: Int = 2000,
    precision: Int = 0,
    showSeparator: Boolean = false,
    locale: String? = null,
    controller: NativeNumberAnimationController = rememberNativeNumberAnimationController(),
    tabularNums: Boolean = true,
    onFinish: (() -> Unit)? = null,
) {
    val safeDuration = maxOf(0, duration)
    val safePrecision = precision.coerceIn(0, 100)
    // These updated-state holders let a relaunched effect read the newest inputs and callback
    // without being keyed on them.
    val latestOnFinish by rememberUpdatedState(onFinish)
    val latestFrom by rememberUpdatedState(from)
    val latestTo by rememberUpdatedState(to)
    val latestDuration by rememberUpdatedState(safeDuration)
    var displayedValue by remember { mutableDoubleStateOf(from) }
    var animating by remember { mutableStateOf(false) }
    var animationRequest by remember { mutableLongStateOf(0L) }
    val binding = remember { NativeNumberAnimationControllerBinding() }
    binding.animating = animating
    // Bumping the request key restarts the animation effect.
    binding.playTarget = remember { { animationRequest += 1L } }
    val controllerActions = remember(binding) {
        NativeNumberAnimationControllerActions(
            play = binding::play,
        )
    }

    DisposableEffect(controller, controllerActions) {
        controller.install(controllerActions)
        onDispose {
            controller.uninstall(controllerActions)
        }
    }

    LaunchedEffect(from, active) {
        // While inactive, the display follows from, but a run already in progress is left to
        // finish.
        if (!active && !animating) displayedValue = from
    }
    LaunchedEffect(active, from, to, safeDuration) {
        // While active, any change of these keys queues a new run by moving the counter.
        if (active) animationRequest += 1L
    }
    LaunchedEffect(animationRequest) {
        // The counter starts at 0, so nothing plays before a first request, and an inactive
        // component keeps showing from.
        if (animationRequest == 0L) return@LaunchedEffect
        runNativeNumberAnimation(
            from = latestFrom,
            to = latestTo,
            duration = latestDuration,
            onUpdate = { displayedValue = it },
            onFinish = { latestOnFinish?.invoke() },
            onAnimatingChange = {
                animating = it
                binding.animating = it
            },
        )
    }

    val textStyle = if (tabularNums) {
        // The OpenType tnum feature gives all digits equal widths, so the text does not shift
        // sideways as the value changes.
        LocalTextStyle.current.merge(TextStyle(fontFeatureSettings = "tnum"))
    } else {
        LocalTextStyle.current
    }

    Text(
        text = formatNativeNumberAnimation(
            value = displayedValue,
            precision = safePrecision,
            showSeparator = showSeparator,
            locale = locale,
        ),
        modifier = modifier,
        style = textStyle,
    )
}

private suspend fun runNativeNumberAnimation(
    from: Double,
    to: Double,
    duration: Int,
    onUpdate: (Double) -> Unit,
    onFinish: () -> Unit,
    onAnimatingChange: (Boolean) -> Unit,
) {
    // The finally block clears animating even when a newer request cancels this loop, though
    // onFinish is then skipped.
    onAnimatingChange(true)
    try {
        onUpdate(from)
        if (from == to || duration == 0) {
            onUpdate(to)
            onFinish()
            return
        }

        // The first frame only fixes the start time, so progress is measured from a frame
        // boundary.
        val start = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            // With duration 2000 and 500 ms elapsed, raw progress is 0.25, eased to 1 - 0.75^5 ≈
            // 0.763, so counting from 0 to 100 shows about 76.3.
            val elapsedMs = ((now - start) / 1_000_000).coerceAtMost(duration.toLong())
            val rawProgress = elapsedMs.toDouble() / duration.toDouble()
            // The end emits to exactly, not an eased approximation of it.
            if (elapsedMs >= duration) {
                onUpdate(to)
                onFinish()
                return
            }
            onUpdate(from + (to - from) * nativeNumberAnimationEaseOut(rawProgress))
        }
    } finally {
        onAnimatingChange(false)
    }
}

fun formatNativeNumberAnimation(
    value: Double,
    precision: Int = 0,
    showSeparator: Boolean = false,
    locale: String? = null,
): String = nativeFormatNumberAnimationValue(
    value,
    precision.coerceIn(0, 100),
    showSeparator,
    locale,
)

private fun nativeNumberAnimationEaseOut(t: Double): Double {
    // Clamping t to the range 0 to 1 keeps the curve from producing values outside from and to.
    val clamped = if (t < 0.0) 0.0 else if (t > 1.0) 1.0 else t
    val inverse = 1.0 - clamped
    return 1.0 - inverse * inverse * inverse * inverse * inverse
}
