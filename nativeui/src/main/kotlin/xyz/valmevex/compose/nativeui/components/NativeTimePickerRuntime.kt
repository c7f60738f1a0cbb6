/*
 * Converts between time-of-day values, text and millisecond timestamps using UTC and a small
 * pattern language of H, h, m, s and a. Formatting and parsing share the same token rules, and the
 * timestamp functions combine those with UTC date fields. In these functions localeTag is accepted
 * but not read.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Takes the current time of day in UTC; the 0:00:00 value is used only if the conversion yields
 * null.
 */
internal fun nativeTimePickerCurrentValueFallback(): NativeTimeValue =
    nativeTimePickerValueFromTimestampFallback(nativeCurrentTimeMillis()) ?: NativeTimeValue(0, 0, 0)

internal fun nativeTimePickerFormatTimeValueFallback(
    value: NativeTimeValue?,
    format: String,
    localeTag: String,
): String? {
    if (value == null) return null
    return nativeTimePickerFormatPattern(value, format)
}

internal fun nativeTimePickerParseTimeValueFallback(
    text: String,
    format: String,
    localeTag: String,
): NativeTimeValue? {
    if (text.isBlank()) return null
    return nativeTimePickerParsePattern(text, format)
}

internal fun nativeTimePickerValueFromTimestampFallback(timestamp: Long?): NativeTimeValue? {
    if (timestamp == null) return null
    // Hour, minute and second come from the UTC fields of the timestamp, so the calendar date is
    // dropped.
    val date = nativeUtcDateFields(timestamp)
    return NativeTimeValue(date.hour, date.minute, date.second)
}

internal fun nativeTimePickerTimestampFromValueFallback(
    value: NativeTimeValue?,
    current: Long?,
): Long? {
    if (value == null) return null
    // Keeps the UTC calendar day of current, or of now when current is null, and replaces only the
    // time of day.
    val base = nativeUtcDateFields(current ?: nativeCurrentTimeMillis())
    val dayStart = nativeCalendarStartOfDayTimestampFallback(
        NativeCalendarDate(year = base.year, month = base.month, dayOfMonth = base.day),
    )
    // Adds the time of day in milliseconds to that day's start; for 13:05:09 that is 46,800,000 +
    // 300,000 + 9,000 = 47,109,000 ms.
    return dayStart + value.hour * 3_600_000L + value.minute * 60_000L + value.second * 1_000L
}

internal fun nativeTimePickerFormatTimestampFallback(
    timestamp: Long?,
    format: String,
    localeTag: String,
): String? {
    val value = nativeTimePickerValueFromTimestampFallback(timestamp) ?: return null
    return nativeTimePickerFormatPattern(value, format)
}

internal fun nativeTimePickerParseTimestampFallback(
    text: String?,
    format: String,
    current: Long?,
    localeTag: String,
): Long? {
    // Null, blank or unparseable text yields a null value, which makes the result null too.
    val value = text?.let { nativeTimePickerParseTimeValueFallback(it, format, localeTag) }
    return nativeTimePickerTimestampFromValueFallback(value, current)
}

private fun nativeTimePickerFormatPattern(value: NativeTimeValue, format: String): String {
    // Maps 0..23 to 12, 1..11, 12, 1..11
    val hour12 = (value.hour + 11) % 12 + 1
    val amPm = if (value.hour < 12) "AM" else "PM"
    // Two-letter tokens are checked before their one-letter forms, so "HH" pads to two digits
    // while "H" does not; any other character is copied as is. With "h:mm a", 13:05:09 formats as
    // "1:05 PM".
    return buildString {
        var index = 0
        while (index < format.length) {
            when {
                format.startsWith("HH", index) -> {
                    append(value.hour.toString().padStart(2, '0'))
                    index += 2
                }
                format[index] == 'H' -> {
                    append(value.hour)
                    index += 1
                }
                format.startsWith("hh", index) -> {
                    append(hour12.toString().padStart(2, '0'))
                    index += 2
                }
                format[index] == 'h' -> {
                    append(hour12)
                    index += 1
                }
                format.startsWith("mm", index) -> {
                    append(value.minute.toString().padStart(2, '0'))
                    index += 2
                }
                format[index] == 'm' -> {
                    append(value.minute)
                    index += 1
                }
                format.startsWith("ss", index) -> {
                    append(value.second.toString().padStart(2, '0'))
                    index += 2
                }
                format[index] == 's' -> {
                    append(value.second)
                    index += 1
                }
                format[index] == 'a' -> {
                    append(amPm)
                    index += 1
                }
                else -> {
                    append(format[index])
                    index += 1
                }
            }
        }
    }
}

private fun nativeTimePickerParsePattern(
    text: String,
    format: String,
): NativeTimeValue? {
    var textIndex = 0
    var formatIndex = 0
    var hour: Int? = null
    var hour12 = false
    var minute = 0
    var second = 0
    var amPm: String? = null

    // Reads up to maxDigits digits at textIndex; null when none are present
    fun readNumber(maxDigits: Int): Int? {
        val start = textIndex
        var count = 0
        while (textIndex < text.length && text[textIndex].isDigit() && count < maxDigits) {
            textIndex += 1
            count += 1
        }
        // takeIf keeps an empty read from becoming a number; at most two digits are read per
        // field.
        return text.substring(start, textIndex).takeIf { count > 0 }?.toIntOrNull()
    }

    while (formatIndex < format.length) {
        when {
            format.startsWith("HH", formatIndex) -> {
                // A missing hour leaves hour null, which later resolves to 0, whereas a missing
                // minute or second ends parsing with null.
                hour = readNumber(2)
                formatIndex += 2
            }
            format[formatIndex] == 'H' -> {
                hour = readNumber(2)
                formatIndex += 1
            }
            format.startsWith("hh", formatIndex) -> {
                hour = readNumber(2)
                hour12 = true
                formatIndex += 2
            }
            format[formatIndex] == 'h' -> {
                hour = readNumber(2)
                hour12 = true
                formatIndex += 1
            }
            format.startsWith("mm", formatIndex) -> {
                minute = readNumber(2) ?: return null
                formatIndex += 2
            }
            format[formatIndex] == 'm' -> {
                minute = readNumber(2) ?: return null
                formatIndex += 1
            }
            format.startsWith("ss", formatIndex) -> {
                second = readNumber(2) ?: return null
                formatIndex += 2
            }
            format[formatIndex] == 's' -> {
                second = readNumber(2) ?: return null
                formatIndex += 1
            }
            format[formatIndex] == 'a' -> {
                // Whitespace before the AM/PM marker is skipped and the marker is matched without
                // case, so "07:30 pm" parses with "hh:mm a".
                val remaining = text.substring(textIndex).trimStart()
                val offset = text.length - textIndex - remaining.length
                textIndex += offset
                amPm = when {
                    remaining.startsWith("AM", ignoreCase = true) -> "AM"
                    remaining.startsWith("PM", ignoreCase = true) -> "PM"
                    else -> return null
                }
                textIndex += amPm.length
                formatIndex += 1
            }
            else -> {
                // Any other format character must appear literally at the same place in the text.
                if (textIndex >= text.length || text[textIndex] != format[formatIndex]) return null
                textIndex += 1
                formatIndex += 1
            }
        }
    }

    // Only whitespace may remain after the pattern is consumed.
    if (text.substring(textIndex).isNotBlank()) return null
    val resolvedHour = when {
        hour12 -> {
            val base = hour ?: 0
            // In 12-hour mode the hour must be 1 to 12; for example "07:30 pm" gives 7 plus PM,
            // which resolves to 19:30:00.
            if (base !in 1..12) return null
            // Convert 12-hour clock to 24-hour clock; a missing marker counts as AM
            when (amPm) {
                "PM" -> if (base == 12) 12 else base + 12
                else -> if (base == 12) 0 else base
            }
        }
        else -> hour ?: 0
    }
    // Ranges are checked after conversion, so "25:00" with "HH:mm" reads hour 25 and is rejected
    // here.
    if (resolvedHour !in 0..23 || minute !in 0..59 || second !in 0..59) return null
    return NativeTimeValue(resolvedHour, minute, second)
}
