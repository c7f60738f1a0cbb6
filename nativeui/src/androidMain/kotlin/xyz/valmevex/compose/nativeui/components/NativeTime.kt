/*
 * Turns optional timestamps into display text and shows it in a Compose Text. NativeTime takes the
 * locale tag and date pattern from NativeThemeDefaults and snapshots the current time. It then
 * calls formatNativeTime, which converts both timestamps to milliseconds and picks one of three
 * outputs: an explicit pattern, a date or datetime pattern, or a relative phrase. Timestamp
 * multiplication and subtraction clamp at the Long bounds instead of wrapping.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.abs

@Composable
public fun NativeTime(
    modifier: Modifier = Modifier,
    time: Long? = null,
    to: Long? = null,
    type: NativeTimeType = NativeTimeType.Datetime,
    unix: Boolean = false,
    format: String? = null,
    timeZone: String? = null,
    text: Boolean = false,
    localeTag: String? = null,
    style: TextStyle = LocalTextStyle.current
) {
    val dateLocale = NativeThemeDefaults.locale.date
    @Suppress("UNUSED_VARIABLE")
    val textCompatibilityNoop = text
    val resolvedLocaleTag = localeTag ?: dateLocale.localeTag
    // remember keeps the first captured value across recompositions, so a missing time or to stays
    // fixed and a relative label does not advance by itself.
    val now = remember { nativeCurrentTimeMillis() }
    // The datetime pattern is the theme's date pattern plus a fixed HH:mm:ss suffix; a given
    // localeTag overrides the theme's tag.
    val rendered = formatNativeTime(
        time = time,
        to = to,
        type = type,
        unix = unix,
        format = format,
        timeZone = timeZone,
        now = now,
        localeTag = resolvedLocaleTag,
        dateFormat = dateLocale.dateFormat,
        dateTimeFormat = "${dateLocale.dateFormat} HH:mm:ss"
    )

    // A color set in the style wins; Color.Unspecified falls back to the ambient content color.
    val resolvedColor = if (style.color != Color.Unspecified) style.color else LocalContentColor.current
    Text(
        text = rendered,
        modifier = modifier,
        style = style.copy(color = resolvedColor)
    )
}

public fun formatNativeTime(
    time: Long? = null,
    to: Long? = null,
    type: NativeTimeType = NativeTimeType.Datetime,
    unix: Boolean = false,
    format: String? = null,
    timeZone: String? = null,
    now: Long = nativeCurrentTimeMillis(),
    localeTag: String = "en-US",
    dateFormat: String = "yyyy-MM-dd",
    dateTimeFormat: String = "yyyy-MM-dd HH:mm:ss"
): String {
    val mergedTime = nativeTimeMillis(time, unix, now)
    val mergedTo = nativeTimeMillis(to, unix, now)
    // Any non-blank format overrides the type; a null or blank one lets the type decide.
    return if (format != null && format.isNotBlank()) {
        nativeFormatInstant(
            millis = mergedTime,
            pattern = format,
            timeZoneId = timeZone,
            localeTag = localeTag
        )
    } else when (type) {
        NativeTimeType.Date -> nativeFormatInstant(
            millis = mergedTime,
            pattern = dateFormat,
            timeZoneId = timeZone,
            localeTag = localeTag
        )

        NativeTimeType.Datetime -> nativeFormatInstant(
            millis = mergedTime,
            pattern = dateTimeFormat,
            timeZoneId = timeZone,
            localeTag = localeTag
        )

        // Only the relative type reads the converted to value, which is now when to is null.
        NativeTimeType.Relative -> nativeFormatRelativeTime(
            time = mergedTime,
            to = mergedTo,
            localeTag = localeTag
        )
    }
}

/**
 * A null value becomes now and is never scaled; with unix set the value counts as seconds, e.g. 90
 * becomes 90000.
 */
public fun nativeTimeMillis(value: Long?, unix: Boolean, now: Long): Long {
    val input = value ?: return now
    return if (unix) nativeSaturatingMultiply(input, 1000L) else input
}

/**
 * With factor 1000, any value above Long.MAX_VALUE / 1000 yields Long.MAX_VALUE instead of an
 * overflowed product.
 */
private fun nativeSaturatingMultiply(value: Long, factor: Long): Long {
    if (value == 0L || factor == 0L) return 0L
    return when {
        value > 0L && factor > 0L && value > Long.MAX_VALUE / factor -> Long.MAX_VALUE
        value < 0L && factor > 0L && value < Long.MIN_VALUE / factor -> Long.MIN_VALUE
        else -> value * factor
    }
}

private fun nativeFormatRelativeTime(time: Long, to: Long, localeTag: String): String {
    val diffMillis = nativeSaturatingDifference(time, to)
    // abs(Long.MIN_VALUE) stays negative, so that clamped difference is mapped to the largest
    // magnitude.
    val millis = if (diffMillis == Long.MIN_VALUE) Long.MAX_VALUE else abs(diffMillis)
    val seconds = millis / 1000L
    val minutes = seconds / 60L
    val hours = minutes / 60L
    val days = hours / 24L
    // Months count as 30 days and years as 365, so 45 days reads as 1 month and 400 days as 1
    // year.
    val months = days / 30L
    val years = days / 365L

    // The largest unit with a non-zero count wins; the else branch raises 0 to 1, so equal times
    // give "1 second ago", while time - to = 90000 gives "in 1 minute".
    val (value, zhUnit, enUnit) = when {
        years > 0 -> Triple(years.coerceAtLeast(1), "年", "year")
        months > 0 -> Triple(months.coerceAtLeast(1), "个月", "month")
        days > 0 -> Triple(days.coerceAtLeast(1), "天", "day")
        hours > 0 -> Triple(hours.coerceAtLeast(1), "小时", "hour")
        minutes > 0 -> Triple(minutes.coerceAtLeast(1), "分钟", "minute")
        else -> Triple(seconds.coerceAtLeast(1), "秒", "second")
    }
    val isFuture = diffMillis > 0L
    // Tags starting with zh get the Chinese units; every other tag gets English, plural unless the
    // value is 1.
    return if (localeTag.startsWith("zh")) {
        if (isFuture) "${value}${zhUnit}后" else "${value}${zhUnit}前"
    } else {
        val unit = if (value == 1L) enUnit else "${enUnit}s"
        if (isFuture) "in $value $unit" else "$value $unit ago"
    }
}

private fun nativeSaturatingDifference(left: Long, right: Long): Long {
    return when {
        // Clamps instead of wrapping when time - to leaves the Long range.
        right > 0L && left < Long.MIN_VALUE + right -> Long.MIN_VALUE
        right < 0L && left > Long.MAX_VALUE + right -> Long.MAX_VALUE
        else -> left - right
    }
}
