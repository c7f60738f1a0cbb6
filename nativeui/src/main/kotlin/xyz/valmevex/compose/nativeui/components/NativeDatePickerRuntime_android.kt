/*
 * Android date picker runtime that converts between epoch milliseconds and NativeDateFields and
 * formats or parses timestamps. Every conversion goes through the nativeAndroid helpers with a
 * null time zone, so it uses the device default zone. Weekday, month, year and quarter labels are
 * passed straight to fallback formatters.
 */
package xyz.valmevex.compose.nativeui.components

import java.util.Calendar
import java.util.Date

internal fun nativeDatePickerDateTimeFromTimestamp(millis: Long): NativeDateFields =
    nativeAndroidDateFields(millis = millis, timeZone = null)

/**
 * Fields are clamped before conversion, so month 13 becomes December and hour 30 becomes 23.
 */
internal fun nativeDatePickerTimestampFromFields(fields: NativeDateFields): Long =
    nativeAndroidTimestampFromFields(fields = fields, timeZone = null)

/**
 * Date and Calendar yield their epoch milliseconds; any other type, including null, yields null.
 */
internal fun nativeDatePickerCoercePlatformTimestamp(value: Any?): Long? =
    when (value) {
        is Date -> value.time
        is Calendar -> value.timeInMillis
        else -> null
    }

/**
 * The timestamp is split into default-zone fields first, matching what
 * nativeDatePickerDateTimeFromTimestamp returns for the same value.
 */
internal fun nativeDatePickerFormatTimestamp(
    timestamp: Long,
    type: NativeDatePickerType,
    format: String,
    localeTag: String,
): String? = nativeDatePickerFormatFields(
    fields = nativeAndroidDateFields(millis = timestamp, timeZone = null),
    type = type,
    format = format,
    localeTag = localeTag,
)

/**
 * A failed parse stays null; parsed fields become a default-zone timestamp.
 */
internal fun nativeDatePickerParseTimestamp(
    text: String,
    type: NativeDatePickerType,
    format: String,
    localeTag: String,
): Long? = nativeDatePickerParseFields(
    text = text,
    type = type,
    format = format,
)?.let { fields ->
    nativeAndroidTimestampFromFields(fields = fields, timeZone = null)
}

internal fun nativeDatePickerFormatCalendarWeekday(
    dayOfWeek: Int,
    pattern: String,
    localeTag: String,
): String = nativeDatePickerFormatCalendarWeekdayFallback(
    dayOfWeek = dayOfWeek,
    pattern = pattern,
    localeTag = localeTag,
)

internal fun nativeDatePickerFormatMonthLabel(
    month: Int,
    monthFormat: String,
    localeTag: String,
): String = nativeDatePickerFormatMonthLabelFallback(
    month = month,
    monthFormat = monthFormat,
    localeTag = localeTag,
)

internal fun nativeDatePickerFormatYearLabel(
    year: Int,
    yearFormat: String,
    localeTag: String,
): String = nativeDatePickerFormatYearLabelFallback(
    year = year,
    yearFormat = yearFormat,
    localeTag = localeTag,
)

internal fun nativeDatePickerFormatQuarterLabel(
    quarter: Int,
    quarterFormat: String,
    localeTag: String,
): String = nativeDatePickerFormatQuarterLabelFallback(
    quarter = quarter,
    quarterFormat = quarterFormat,
    localeTag = localeTag,
)
