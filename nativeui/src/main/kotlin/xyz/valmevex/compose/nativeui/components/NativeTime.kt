/*
 * Renders a timestamp as Material text, either as a formatted date or date-time or as relative
 * wording. The composable reads locale tokens from NativeThemeDefaults, samples the clock and
 * hands everything to formatNativeTime. That function converts inputs to epoch milliseconds and
 * then chooses a custom pattern, the date or date-time pattern, or the relative formatter.
 * Patterns go through a small token translation before java.time formats the instant in the
 * requested zone.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

@Composable
fun NativeTime(
    modifier: Modifier = Modifier,
    time: Long? = null,
    to: Long? = null,
    type: NativeTimeType = NativeTimeType.Datetime,
    unix: Boolean = false,
    format: String? = null,
    timeZone: String? = null,
    /**
     * Compatibility no-op.
     */
    text: Boolean = false,
    /**
     * Compatibility override for the semantic locale.
     *
     * When null, [locale.date.localeTag] from [NativeThemeDefaults] is used.
     */
    localeTag: String? = null,
    /**
     * Style of the rendered [Text]; an unspecified color falls back to the current content color.
     */
    style: TextStyle = LocalTextStyle.current,
) {
    val localeTokens = NativeThemeDefaults.locale
    @Suppress("UNUSED_VARIABLE")
    val textCompatibilityNoop = text

    // An explicit localeTag wins over the theme's date locale; it sets both the java.time Locale
    // and the zh-versus-English choice for relative text.
    val resolvedLocaleTag = localeTag ?: localeTokens.date.localeTag
    // Sampled once per composition, so a relative label such as "5 minutes ago" is recomputed only
    // when this composable recomposes.
    val renderNow = System.currentTimeMillis()
    // The date-time pattern is the theme's date pattern followed by HH:mm:ss, so a theme pattern
    // of yyyy-MM-dd yields yyyy-MM-dd HH:mm:ss.
    val displayText = formatNativeTime(
        time = time,
        to = to,
        type = type,
        unix = unix,
        format = format,
        timeZone = timeZone,
        now = renderNow,
        localeTag = resolvedLocaleTag,
        dateFormat = localeTokens.date.dateFormat,
        dateTimeFormat = "${localeTokens.date.dateFormat} HH:mm:ss",
    )

    val resolvedColor = style.color.takeIf { it != Color.Unspecified } ?: LocalContentColor.current

    Text(
        text = displayText,
        modifier = modifier,
        style = style.copy(color = resolvedColor),
    )
}

internal fun formatNativeTime(
    time: Long? = null,
    to: Long? = null,
    type: NativeTimeType = NativeTimeType.Datetime,
    unix: Boolean = false,
    format: String? = null,
    timeZone: String? = null,
    now: Long = System.currentTimeMillis(),
    localeTag: String = Locale.getDefault().toLanguageTag(),
    dateFormat: String = "yyyy-MM-dd",
    dateTimeFormat: String = "yyyy-MM-dd HH:mm:ss",
): String {
    val startMillis = nativeTimeMillis(time, unix, now)
    val endMillis = nativeTimeMillis(to, unix, now)
    val customFormat = format

    return when {
        // A non-blank format takes precedence over every type, including Relative; an empty or
        // whitespace-only string is treated like null.
        !customFormat.isNullOrBlank() -> {
            nativeFormatInstant(startMillis, customFormat, timeZone, localeTag)
        }

        else -> when (type) {
            NativeTimeType.Date -> nativeFormatInstant(startMillis, dateFormat, timeZone, localeTag)
            NativeTimeType.Datetime -> nativeFormatInstant(startMillis, dateTimeFormat, timeZone, localeTag)
            NativeTimeType.Relative -> nativeFormatRelativeTime(startMillis, endMillis, localeTag)
        }
    }
}

// Missing values fall back to `now` as-is; only given values are scaled from seconds when `unix` is set.
private fun nativeTimeMillis(value: Long?, unix: Boolean, now: Long): Long {
    return if (value == null) now else if (unix) value * 1000L else value
}

private fun nativeFormatInstant(
    millis: Long,
    format: String,
    timeZone: String?,
    localeTag: String,
): String {
    // A null or unparseable zone ID falls back to the system default instead of throwing; an
    // invalid pattern, however, makes ofPattern throw.
    val zoneId = runCatching { timeZone?.let(ZoneId::of) }.getOrNull() ?: ZoneId.systemDefault()
    val locale = Locale.forLanguageTag(localeTag)
    val pattern = nativeDateFnsToJavaPattern(format)
    val formatter = DateTimeFormatter.ofPattern(pattern, locale).withZone(zoneId)
    return formatter.format(Instant.ofEpochMilli(millis))
}

/**
 * Maps a small, commonly used date-fns token subset to Java time patterns.
 */
private fun nativeDateFnsToJavaPattern(format: String): String {
    // Plain substring swaps: yyyy becomes the proleptic year uuuu and eeeeee becomes the short day
    // name E; every other letter keeps its java.time meaning.
    return format
        .replace("yyyy", "uuuu")
        .replace("eeeeee", "E")
}

private fun nativeFormatRelativeTime(time: Long, to: Long, localeTag: String): String {
    // Negative when `time` is after `to`, giving future wording; zero counts as past. With `to`
    // defaulting to now, a time 90 s earlier gives 90000 ms, shown as "1 minute ago".
    val deltaMillis = to - time
    val inFuture = deltaMillis < 0L
    val absoluteMillis = abs(deltaMillis)
    val minuteMs = 60_000L
    val hourMs = 60L * minuteMs
    val dayMs = 24L * hourMs
    // Months and years are fixed at 30 and 365 days, so a 45-day gap falls in the month branch and
    // shows as 1 month.
    val monthMs = 30L * dayMs
    val yearMs = 365L * dayMs

    val (value, zhUnit, enUnit) = when {
        absoluteMillis >= yearMs -> Triple((absoluteMillis / yearMs).coerceAtLeast(1L), "年", "year")
        absoluteMillis >= monthMs -> Triple((absoluteMillis / monthMs).coerceAtLeast(1L), "个月", "month")
        absoluteMillis >= dayMs -> Triple((absoluteMillis / dayMs).coerceAtLeast(1L), "天", "day")
        absoluteMillis >= hourMs -> Triple((absoluteMillis / hourMs).coerceAtLeast(1L), "小时", "hour")
        absoluteMillis >= minuteMs -> Triple((absoluteMillis / minuteMs).coerceAtLeast(1L), "分钟", "minute")
        else -> Triple((absoluteMillis / 1000L).coerceAtLeast(1L), "秒", "second")
    }

    // Tags beginning with zh get Chinese units with a suffix and no spaces; any other tag gets
    // English, pluralised with s whenever the value is not 1.
    return if (localeTag.startsWith("zh")) {
        if (inFuture) "$value${zhUnit}后" else "$value${zhUnit}前"
    } else {
        val unit = if (value == 1L) enUnit else "${enUnit}s"
        if (inFuture) "in $value $unit" else "$value $unit ago"
    }
}
