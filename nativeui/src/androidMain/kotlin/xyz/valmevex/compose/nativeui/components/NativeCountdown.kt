/*
 * Renders a countdown in Compose: a composable tracks remaining milliseconds from a monotonic
 * clock, and helpers turn that value into rounded hour/minute/second/millisecond parts and a text
 * string. Elapsed time builds up in `elapsed` across pauses, while `previousTick` marks the start
 * of the running segment. A controller receives a reset callback that bumps a counter, and that
 * counter restarts both effects.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.runtime.CompositionLocalProvider
import kotlin.math.floor
import kotlin.ranges.coerceIn
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.delay

/**
 * Points the controller's reset at this composable's actions; a later install replaces an earlier
 * one.
 */
@PublishedApi
internal fun NativeCountdownController.install(actions: NativeCountdownControllerActions) {
    resetAction = actions.reset
}

@PublishedApi
internal fun NativeCountdownController.uninstall(actions: NativeCountdownControllerActions) {
    // The identity check stops an older instance's dispose from clearing a reset installed by a
    // newer one.
    if (resetAction === actions.reset) {
        resetAction = null
    }
}

@Composable
public fun rememberNativeCountdownController(): NativeCountdownController {
    return remember { NativeCountdownController() }
}

@Composable
public fun NativeCountdown(
    modifier: Modifier = Modifier,
    duration: Long = 0L,
    active: Boolean = true,
    precision: Int = 0,
    controller: NativeCountdownController = rememberNativeCountdownController(),
    tabularNums: Boolean = true,
    onFinish: (() -> Unit)? = null,
    render: ((NativeCountdownTimeInfo) -> String)? = null,
    content: @Composable ((NativeCountdownTimeInfo) -> Unit)? = null
) {
    // Precision means fractional digits shown, 0 to 3; a negative duration counts as zero.
    val safePrecision = precision.coerceIn(0, 3)
    val safeDuration = duration.coerceAtLeast(0L)
    val latestOnFinish by rememberUpdatedState(onFinish)

    // These values are keyed on the duration, so a new duration starts fresh state; previousTick
    // and resetRequest persist across duration changes.
    var remaining by remember(safeDuration) { mutableLongStateOf(safeDuration) }
    var elapsed by remember(safeDuration) { mutableLongStateOf(0L) }
    var previousTick by remember { mutableStateOf<TimeSource.Monotonic.ValueTimeMark?>(null) }
    var finished by remember(safeDuration) { mutableStateOf(false) }
    var resetRequest by remember { mutableLongStateOf(0L) }

    // Remembered once so the controller's identity check in uninstall keeps matching.
    val actions = remember {
        NativeCountdownControllerActions {
            resetRequest += 1L
        }
    }
    DisposableEffect(controller, actions) {
        controller.install(actions)
        onDispose {
            controller.uninstall(actions)
        }
    }

    LaunchedEffect(safeDuration, resetRequest) {
        // duration 变化或 reset 触发时完整重建计时状态，避免沿用旧进度。
        remaining = safeDuration
        elapsed = 0L
        previousTick = TimeSource.Monotonic.markNow()
        finished = false
    }

    // Restarts whenever running state, duration, precision or a reset changes, so each restart
    // first adds the open segment into elapsed.
    LaunchedEffect(active, safeDuration, safePrecision, resetRequest) {
        if (!active) {
            // 暂停时把当前计时段累加到 elapsed。
            previousTick?.also { mark ->
                elapsed += mark.elapsedNow().inWholeMilliseconds
                previousTick = null
            }
            return@LaunchedEffect
        }

        previousTick?.also { mark ->
            elapsed += mark.elapsedNow().inWholeMilliseconds
        }
        previousTick = TimeSource.Monotonic.markNow()
        while (active) {
            // Falls back to a fresh mark if previousTick was cleared while running.
            val tick = previousTick ?: TimeSource.Monotonic.markNow().also { previousTick = it }
            // Example: duration 10000, elapsed 3000, 2500 ms since the mark gives remaining 4500.
            val currentRemaining = (safeDuration - elapsed - tick.elapsedNow().inWholeMilliseconds)
                .coerceAtLeast(0L)
            remaining = currentRemaining

            if (currentRemaining <= 0L) {
                // Adds the final segment to elapsed and clears the mark, so a later resume does
                // not count it twice.
                elapsed += tick.elapsedNow().inWholeMilliseconds
                previousTick = null
                // The finished flag fires onFinish at most once per duration or reset.
                if (!finished) {
                    finished = true
                    latestOnFinish?.invoke()
                }
                break
            }

            // Waits only until the next displayed step instead of polling continuously.
            delay(nativeCountdownNextDelayMillis(currentRemaining, safePrecision).milliseconds)
        }
    }

    val timeInfo = nativeCountdownDisplayInfo(remaining, safePrecision)
    val resolvedTextStyle = if (tabularNums) {
        // Tabular figures keep digit widths equal, so the text does not shift as it ticks.
        LocalTextStyle.current.merge(TextStyle(fontFeatureSettings = "tnum"))
    } else {
        LocalTextStyle.current
    }

    // A content slot gets the parts and the resolved style; otherwise render or the default
    // formatter produces the string.
    if (content != null) {
        CompositionLocalProvider(LocalTextStyle provides resolvedTextStyle) {
            Box(modifier = modifier) {
                content(timeInfo)
            }
        }
    } else {
        val text = render?.invoke(timeInfo) ?: formatNativeCountdown(timeInfo, safePrecision)
        Text(
            text = text,
            modifier = modifier,
            style = resolvedTextStyle
        )
    }
}

@PublishedApi
internal fun nativeCountdownDisplayInfo(
    remaining: Long,
    precision: Int
): NativeCountdownTimeInfo {
    // 按精度向上取整，剩余时间未归零前不会显示为 0。
    val displayRemaining = when (precision) {
        // Example at precision 0: 1500 ms becomes 2499, which shows 2 seconds; 1 ms becomes 1000,
        // which still shows 1 second.
        0 -> remaining + 999L
        1 -> remaining + 99L
        2 -> remaining + 9L
        else -> remaining
    }
    val raw = getNativeCountdownTimeInfo(displayRemaining)
    return when (precision) {
        0 -> raw.copy(milliseconds = 0L)
        // Example: 1234 ms at precision 1 becomes 1333, and 333 ms is floored to 300.
        1 -> raw.copy(milliseconds = floor(raw.milliseconds / 100.0).toLong() * 100L)
        2 -> raw.copy(milliseconds = floor(raw.milliseconds / 10.0).toLong() * 10L)
        else -> raw
    }
}

@PublishedApi
internal fun getNativeCountdownTimeInfo(distance: Long): NativeCountdownTimeInfo {
    val safeRemaining = distance.coerceAtLeast(0L)
    // Example: 3723456 ms splits into 1 h, 2 min, 3 s and 456 ms; hours are not capped, so they
    // can exceed two digits.
    val hours = safeRemaining / (60L * 60L * 1000L)
    val minutes = (safeRemaining % (60L * 60L * 1000L)) / (60L * 1000L)
    val seconds = (safeRemaining % (60L * 1000L)) / 1000L
    val milliseconds = safeRemaining % 1000L

    return NativeCountdownTimeInfo(
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        milliseconds = milliseconds,
        totalMs = safeRemaining
    )
}

@PublishedApi
internal fun formatNativeCountdown(info: NativeCountdownTimeInfo, precision: Int = 0): String {
    val safePrecision = precision.coerceIn(0, 3)
    val baseTime = "${info.hours.twoDigits()}:${info.minutes.twoDigits()}:${info.seconds.twoDigits()}"

    if (safePrecision == 0) return baseTime

    val divisor = when (safePrecision) {
        1 -> 100L
        2 -> 10L
        else -> 1L
    }
    // Example: 450 ms at precision 2 gives "45"; 5 ms at precision 3 is padded to "005".
    val millis = (info.milliseconds / divisor).toString().padStart(safePrecision, '0')
    return "$baseTime.$millis"
}

private fun Long.twoDigits(): String = toString().padStart(2, '0')

@PublishedApi
internal fun nativeCountdownNextDelayMillis(distance: Long, precision: Int): Long {
    // 按剩余时间取模得到下一次刷新的等待时长，最少 1ms。
    val gap = when (precision) {
        // Example at precision 0: 2300 ms remaining waits 300 ms and lands on the whole-second
        // boundary.
        1 -> distance % 100L
        2, 3 -> distance % 34L
        else -> distance % 1000L
    }
    // An exact multiple gives a zero gap, so the minimum wait of 1 ms applies.
    return if (gap <= 0L) 1L else gap
}
