/*
 * Animates a number between two values inside a Compose Text and formats it for a locale. The
 * composable keeps the shown value in state and drives it through a suspend loop that eases it
 * from `from` to `to` once per frame. Two launched effects start that loop: one whenever `active`
 * is true, one each time the controller's onPlay callback bumps a request counter. A shared
 * animating flag drops controller plays mid-run and stops the inactive reset from snapping the
 * value. Formatting rounds half up with BigDecimal, can group the integer part, and joins it to
 * the fraction with the locale's decimal separator.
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

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * Remembered per call site; NativeNumberAnimation attaches its own onPlay handler to the returned
 * controller.
 */
@Composable
public fun rememberNativeNumberAnimationController(): NativeNumberAnimationController =
    remember { NativeNumberAnimationController() }

@Composable
public fun NativeNumberAnimation(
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
    // A negative duration becomes 0, which makes a run jump straight to `to`.
    val safeDuration = duration.coerceAtLeast(0)
    val safePrecision = precision.coerceAtLeast(0)
    // Holding the latest callback lets a running animation invoke a new onFinish without being
    // restarted.
    val latestOnFinish = rememberUpdatedState(onFinish)
    // Keyed on `from`, so changing the start value resets what is shown.
    var displayedValue by remember(from) { mutableDoubleStateOf(from) }
    var animating by remember { mutableStateOf(false) }
    var playRequest by remember { mutableLongStateOf(0L) }
    // Records the last counter value replayed, so restarting the replay effect for a value change
    // does not replay again while active.
    var handledPlayRequest by remember { mutableLongStateOf(0L) }

    // Play requests from the controller are ignored while an animation is running.
    DisposableEffect(controller) {
        controller.onPlay = {
            if (!animating) {
                playRequest += 1L
            }
        }

        // Detaches the handler so the controller no longer bumps this composition's counter.
        onDispose {
            if (controller.onPlay != null) {
                controller.onPlay = null
            }
        }
    }

    LaunchedEffect(from, active) {
        // While inactive and idle, the start value is shown.
        if (!active && !animating) displayedValue = from
    }

    LaunchedEffect(active, from, to, safeDuration) {
        if (!active) return@LaunchedEffect
        runNativeNumberAnimation(
            from = from,
            to = to,
            duration = safeDuration,
            onUpdate = { displayedValue = it },
            onFinish = { latestOnFinish.value?.invoke() },
            onAnimatingChange = { animating = it },
        )
    }

    // Replays the animation each time the controller bumps the play request counter.
    LaunchedEffect(playRequest, from, to, safeDuration) {
        if (playRequest == 0L) return@LaunchedEffect
        // A value change after a handled replay is left to the active effect while active.
        if (playRequest == handledPlayRequest && active) return@LaunchedEffect
        handledPlayRequest = playRequest
        runNativeNumberAnimation(
            from = from,
            to = to,
            duration = safeDuration,
            onUpdate = { displayedValue = it },
            onFinish = { latestOnFinish.value?.invoke() },
            onAnimatingChange = { animating = it },
        )
    }

    val style = if (tabularNums) {
        // The OpenType "tnum" feature gives equal-width digits, so the text does not jitter as the
        // digits change.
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
        style = style,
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
    // The finally block clears the flag even when an effect restart cancels the loop.
    onAnimatingChange(true)
    try {
        onUpdate(from)
        // Equal endpoints or a zero duration finish at once, without waiting for frames.
        if (from == to || duration == 0) {
            onUpdate(to)
            onFinish()
            return
        }

        // The first frame's timestamp is the baseline, so elapsed time counts from a rendered
        // frame.
        val startNanos = withFrameNanos { it }
        while (true) {
            val frameNanos = withFrameNanos { it }
            // For example, with duration 2000 and a frame 500 ms in, progress is 0.25 and easing
            // gives 1 - 0.75^5 ≈ 0.763, so 0 to 100 shows about 76.3.
            val elapsedMillis = ((frameNanos - startNanos) / 1_000_000L).coerceAtMost(duration.toLong())
            val progress = elapsedMillis.toDouble() / duration.toDouble()
            // Clamping guarantees the last update is exactly `to`, followed by a single onFinish
            // call.
            if (elapsedMillis >= duration) {
                onUpdate(to)
                onFinish()
                return
            }
            onUpdate(from + (to - from) * easeOutQuint(progress))
        }
    } finally {
        onAnimatingChange(false)
    }
}

public fun formatNativeNumberAnimation(
    value: Double,
    precision: Int = 0,
    showSeparator: Boolean = false,
    locale: String? = null,
): String {
    val safePrecision = precision.coerceAtLeast(0)
    // A null or blank tag falls back to the default locale.
    val resolvedLocale = locale?.takeIf { it.isNotBlank() }?.let(Locale::forLanguageTag) ?: Locale.getDefault()
    // valueOf goes through the decimal string, so 2.675 at precision 2 rounds HALF_UP to 2.68.
    val scaled = BigDecimal.valueOf(value).setScale(safePrecision, RoundingMode.HALF_UP)
    val unscaled = scaled.toPlainString()
    // toPlainString avoids exponent notation, so splitting at the dot yields the raw integer and
    // fraction digits.
    val parts = unscaled.split('.', limit = 2)
    val integerPart = parts.firstOrNull().orEmpty()
    val fractionPart = parts.getOrNull(1)
    val integer = if (showSeparator) {
        NumberFormat.getIntegerInstance(resolvedLocale).apply {
            isGroupingUsed = true
        }.format(BigDecimal(integerPart.ifBlank { "0" })).let {
            // Formatting BigDecimal("-0") loses the sign, so -0.4 at precision 1 would otherwise
            // show as 0.4; the locale's minus sign is put back.
            if (integerPart == "-0") "${DecimalFormatSymbols.getInstance(resolvedLocale).minusSign}$it" else it
        }
    } else {
        integerPart
    }

    // Precision 0 leaves no fraction part, so only the integer is returned.
    if (fractionPart.isNullOrEmpty()) return integer
    val decimalSeparator = DecimalFormatSymbols.getInstance(resolvedLocale).decimalSeparator
    return integer + decimalSeparator + fractionPart
}

// Quintic ease-out over a progress clamped to [0, 1].
private fun easeOutQuint(t: Double): Double {
    // Clamping means any t of 1 or more yields 1 and any t of 0 or less yields 0.
    val v = (1.0 - t).coerceIn(0.0, 1.0)
    return 1.0 - v * v * v * v * v
}
