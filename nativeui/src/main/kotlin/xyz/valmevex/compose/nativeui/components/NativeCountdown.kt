/*
 * Runs a millisecond countdown and shows it as text or hands it to a custom content slot. One
 * effect resets the state whenever the duration or the controller's reset request changes. A
 * second effect runs the timing loop: it adds each run of active time into `elapsed`, so pausing
 * and resuming keeps progress, and it writes `remaining` until that reaches zero. `remaining` is
 * then rounded up to the chosen precision, split into hours, minutes, seconds and milliseconds,
 * and formatted as `HH:MM:SS` with an optional fraction.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import kotlin.math.floor
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration
import kotlinx.coroutines.delay

@Composable
public fun rememberNativeCountdownController(): NativeCountdownController {
    return remember {
        NativeCountdownController()
    }
}

@Composable
public fun NativeCountdown(
    modifier: Modifier = Modifier,
    duration: Long = 0,
    active: Boolean = true,
    precision: Int = 0,
    controller: NativeCountdownController = rememberNativeCountdownController(),
    tabularNums: Boolean = true,
    onFinish: (() -> Unit)? = null,
    render: ((NativeCountdownTimeInfo) -> String)? = null,
    content: (@Composable (NativeCountdownTimeInfo) -> Unit)? = null
) {
    val normalizedPrecision: Int = precision.coerceIn(0, 3)
    val safeDuration: Long = maxOf(0L, duration)
    val latestOnFinish: (() -> Unit)? by rememberUpdatedState(onFinish)
    // Keyed on the duration, so a new duration starts over with a full remaining time and a
    // cleared finish flag.
    var remaining: Long by remember(safeDuration) {
        mutableLongStateOf(safeDuration)
    }
    var elapsed: Long by remember(safeDuration) {
        mutableLongStateOf(0L)
    }
    // Not keyed, so the mark survives a duration change; the reset effect below replaces it
    // instead.
    var tick: TimeSource.Monotonic.ValueTimeMark? by remember {
        mutableStateOf<TimeSource.Monotonic.ValueTimeMark?>(null)
    }
    var finished: Boolean by remember(safeDuration) {
        mutableStateOf(false)
    }
    // Reading this value makes a change in it restart both effects, which resets the countdown.
    val resetRequest: Long = controller.resetRequest

    LaunchedEffect(safeDuration, resetRequest) {
        remaining = safeDuration
        elapsed = 0L
        tick = TimeSource.Monotonic.markNow()
        finished = false
    }

    LaunchedEffect(active, safeDuration, normalizedPrecision, resetRequest) {
        if (!active) {
            // Pausing: bank the time since the last mark into the elapsed total.
            tick?.let { mark: TimeSource.Monotonic.ValueTimeMark ->
                elapsed += mark.elapsedNow().inWholeMilliseconds
                tick = null
            }
            return@LaunchedEffect
        }
        // A restart while running banks the time since the old mark before marking again.
        tick?.let { mark: TimeSource.Monotonic.ValueTimeMark ->
            elapsed += mark.elapsedNow().inWholeMilliseconds
        }
        tick = TimeSource.Monotonic.markNow()
        while (active) {
            val mark: TimeSource.Monotonic.ValueTimeMark = tick ?: TimeSource.Monotonic.markNow().also {
                tick = it
            }
            // Remaining time is the duration minus the banked time minus the time since the
            // current mark, e.g. 5000 - 1200 - 800 = 3000.
            val distance: Long = maxOf(0L, safeDuration - elapsed - mark.elapsedNow().inWholeMilliseconds)
            remaining = distance
            if (distance <= 0L) {
                elapsed += mark.elapsedNow().inWholeMilliseconds
                tick = null
                // The flag makes `onFinish` fire once per run; only a reset or a new duration
                // clears it.
                if (!finished) {
                    finished = true
                    latestOnFinish?.invoke()
                }
                break
            }
            // Waits until the next display boundary instead of a fixed tick, so the loop wakes
            // only when the shown value can change.
            delay(nextDelayMillis(distance, normalizedPrecision).toDuration(DurationUnit.MILLISECONDS))
        }
    }

    val timeInfo: NativeCountdownTimeInfo = rememberCountdownDisplayInfo(
        remaining = remaining,
        precision = normalizedPrecision
    )
    val textStyle: TextStyle = if (tabularNums) {
        LocalTextStyle.current.merge(
            TextStyle(
                fontFeatureSettings = "tnum"
            )
        )
    } else {
        LocalTextStyle.current
    }

    if (content != null) {
        CompositionLocalProvider(LocalTextStyle provides textStyle) {
            Box(modifier = modifier) {
                content(timeInfo)
            }
        }
        return
    }

    val text: String = render?.invoke(timeInfo) ?: formatNativeCountdown(
        info = timeInfo,
        precision = normalizedPrecision
    )

    Text(
        text = text,
        modifier = modifier,
        style = textStyle
    )
}

// Delay until the next boundary of the displayed unit so the text updates on time.
private fun nextDelayMillis(
    distance: Long,
    precision: Int
): Long {
    // With precision 0, a distance of 2350 gives 350, so the next wake lands at 2000 ms remaining.
    val modulo: Long = when (precision) {
        3, 2 -> distance % 34L
        1 -> distance % 100L
        else -> distance % 1000L
    }

    // An exact boundary gives 0, which becomes 1 ms so the loop never spins with a zero delay.
    return if (modulo <= 0L) 1L else modulo
}

@Composable
private fun rememberCountdownDisplayInfo(
    remaining: Long,
    precision: Int
): NativeCountdownTimeInfo {
    // Round up to the displayed unit so the countdown shows zero only when it has ended.
    val adjustedRemaining: Long = when (precision) {
        // Adding 999 makes 2001 ms show as 3 seconds and 1 ms show as 1 second; only 0 shows as 0.
        0 -> remaining + 999L
        1 -> remaining + 99L
        2 -> remaining + 9L
        else -> remaining
    }
    val info: NativeCountdownTimeInfo = getNativeCountdownTimeInfo(adjustedRemaining)

    return when (precision) {
        // Whole seconds only, so the fraction is dropped.
        0 -> info.copy(milliseconds = 0L)
        // Keeps only whole tenths, e.g. 456 ms becomes 400.
        1 -> info.copy(milliseconds = floor(info.milliseconds / 100.0).toLong() * 100L)
        2 -> info.copy(milliseconds = floor(info.milliseconds / 10.0).toLong() * 10L)
        else -> info
    }
}

/**
 * Clamps negative input to 0 and splits it into units, e.g. 3723456 gives 1 h, 2 min, 3 s, 456 ms.
 * Hours are not capped at 24.
 */
public fun getNativeCountdownTimeInfo(distance: Long): NativeCountdownTimeInfo {
    val safeDistance: Long = maxOf(0L, distance)

    return NativeCountdownTimeInfo(
        hours = safeDistance / 3600000L,
        minutes = (safeDistance % 3600000L) / 60000L,
        seconds = (safeDistance % 60000L) / 1000L,
        milliseconds = safeDistance % 1000L,
        totalMilliseconds = safeDistance
    )
}

public fun formatNativeCountdown(
    info: NativeCountdownTimeInfo,
    precision: Int = 0
): String {
    val normalizedPrecision: Int = precision.coerceIn(0, 3)
    val hours = twoDigits(info.hours)
    val minutes = twoDigits(info.minutes)
    val seconds = twoDigits(info.seconds)
    val base = "$hours:$minutes:$seconds"

    if (normalizedPrecision == 0) {
        return base
    }

    // The divisor drops the digits below the precision: with 456 ms, precision 1 gives 4 and
    // precision 2 gives 45.
    val divisor: Long = when (normalizedPrecision) {
        1 -> {
            100L
        }

        2 -> {
            10L
        }

        else -> {
            1L
        }
    }
    // Padding to the precision keeps leading zeros, e.g. 7 ms at precision 3 becomes "007" and 50
    // ms at precision 2 becomes "05".
    val milliseconds: String = (info.milliseconds / divisor)
        .toString()
        .padStart(normalizedPrecision, '0')

    return "$base.$milliseconds"
}

private fun twoDigits(value: Long): String {
    // Pads to at least two digits; values of 100 or more keep all their digits.
    return value.toString().padStart(2, '0')
}
