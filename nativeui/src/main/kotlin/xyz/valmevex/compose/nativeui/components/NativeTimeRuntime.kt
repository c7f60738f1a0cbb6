/*
 * Turns epoch milliseconds into UTC calendar fields and renders them through a small date-pattern
 * interpreter with English or Chinese month names and meridiem labels. The fallback formatter
 * works in UTC, so its result depends only on millis, format and locale tag. nativeUtcDateFields
 * splits the instant into day count and second-of-day, and nativeCivilFromDays maps the day count
 * to year, month and day. nativeFormatDateFields then replaces pattern tokens with those values.
 */
package xyz.valmevex.compose.nativeui.components

internal fun nativeDateFnsToPlatformPattern(format: String): String =
    format.replace("yyyy", "uuuu").replace("eeeeee", "E")

internal fun nativeFormatInstantFallback(
    millis: Long,
    format: String,
    timeZone: String?,
    localeTag: String,
) = nativeFormatDateFields(nativeUtcDateFields(millis), format, localeTag)

/**
 * Locale tags starting with "zh" in any case get Chinese month names and 上午/下午; every other tag
 * gets English names and AM/PM.
 */
internal fun nativeFormatDateFields(fields: NativeDateFields, format: String, localeTag: String): String {
    val monthNames = nativeShortMonthNames(localeTag)
    // Converts to a 12-hour clock: hour 0 shows as 12, and hour 13 shows as 1.
    val meridiemHour = fields.hour % 12
    val displayHour = if (meridiemHour == 0) 12 else meridiemHour
    val isChinese = localeTag.startsWith("zh", ignoreCase = true)
    val meridiem = when {
        isChinese && fields.hour < 12 -> "上午"
        isChinese -> "下午"
        fields.hour < 12 -> "AM"
        else -> "PM"
    }
    val tokens = mapOf(
        "yyyy" to fields.year.toString().padStart(4, '0'),
        "uuuu" to fields.year.toString().padStart(4, '0'),
        "yy" to (fields.year.floorMod(100)).toString().padStart(2, '0'),
        "MMM" to monthNames[(fields.month - 1).coerceIn(0, 11)],
        "MM" to fields.month.toString().padStart(2, '0'),
        "M" to fields.month.toString(),
        "dd" to fields.day.toString().padStart(2, '0'),
        "d" to fields.day.toString(),
        "HH" to fields.hour.toString().padStart(2, '0'),
        "H" to fields.hour.toString(),
        "hh" to displayHour.toString().padStart(2, '0'),
        "h" to displayHour.toString(),
        "mm" to fields.minute.toString().padStart(2, '0'),
        "m" to fields.minute.toString(),
        "ss" to fields.second.toString().padStart(2, '0'),
        "s" to fields.second.toString(),
        "a" to meridiem,
    )
    // Longest tokens are tried first, so "MMM" wins over "MM" and "M"; "MMMM" renders as the short
    // name followed by the bare month number.
    val sortedTokens = tokens.keys.sortedByDescending { it.length }
    val result = StringBuilder()
    var index = 0
    var quoting = false
    while (index < format.length) {
        val character = format[index]
        when {
            // A doubled quote emits one literal quote in or out of quoted text, and a single quote
            // only toggles quoting; text inside quotes is copied unchanged.
            character == '\'' && index + 1 < format.length && format[index + 1] == '\'' -> {
                result.append('\'')
                index += 2
            }
            character == '\'' -> {
                quoting = !quoting
                index++
            }
            !quoting -> {
                val matchedToken = sortedTokens.firstOrNull { token -> format.startsWith(token, index) }
                if (matchedToken != null) {
                    result.append(tokens.getValue(matchedToken))
                    index += matchedToken.length
                } else {
                    result.append(character)
                    index++
                }
            }
            else -> {
                result.append(character)
                index++
            }
        }
    }
    return result.toString()
}

private fun nativeShortMonthNames(localeTag: String): List<String> =
    if (localeTag.startsWith("zh", ignoreCase = true)) {
        listOf("1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月")
    } else {
        listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    }

internal fun nativeUtcDateFields(millis: Long): NativeDateFields {
    // Floor division keeps instants before 1970 correct: for -1 ms, epochSeconds is -1,
    // secondOfDay is 86,399 (23:59:59) and epochDays is -1, giving 1969-12-31.
    val epochSeconds = millis.floorDiv(1_000L)
    val secondOfDay = epochSeconds.floorMod(86_400L).toInt()
    val epochDays = epochSeconds.floorDiv(86_400L)
    val civil = nativeCivilFromDays(epochDays)
    return NativeDateFields(
        year = civil.year,
        month = civil.month,
        day = civil.day,
        hour = secondOfDay / 3_600,
        minute = secondOfDay % 3_600 / 60,
        second = secondOfDay % 60,
    )
}

private fun nativeCivilFromDays(epochDays: Long): NativeCivilDate {
    // Counts days from a March-based origin in 400-year eras of 146,097 days, so the leap day
    // falls at the end of each computed year.
    val z = epochDays + 719_468L
    val era = if (z >= 0) z / 146_097L else (z - 146_096L) / 146_097L
    val dayOfEra = z - era * 146_097L
    val yearOfEra = (dayOfEra - dayOfEra / 1_460L + dayOfEra / 36_524L - dayOfEra / 146_096L) / 365L
    val year = yearOfEra + era * 400L
    val dayOfYear = dayOfEra - (365L * yearOfEra + yearOfEra / 4L - yearOfEra / 100L)
    val monthPrime = (5L * dayOfYear + 2L) / 153L
    val day = dayOfYear - (153L * monthPrime + 2L) / 5L + 1L
    // Maps the March-based month index back to 1..12; January and February belong to the following
    // calendar year, hence the year bump below.
    val month = monthPrime + if (monthPrime < 10L) 3L else -9L
    return NativeCivilDate(
        year = (year + if (month <= 2L) 1L else 0L).toInt(),
        month = month.toInt(),
        day = day.toInt(),
    )
}

private fun Long.floorDiv(other: Long): Long {
    val quotient = this / other
    val remainder = this % other
    // Subtracts one when the remainder and divisor have opposite signs: -1 floorDiv 1000 gives 0 -
    // 1 = -1.
    return if (remainder != 0L && remainder xor other < 0) quotient - 1L else quotient
}

private fun Long.floorMod(other: Long): Long = this - floorDiv(other) * other

/**
 * Gives a non-negative result for a positive divisor, so year -1 yields "99" for the "yy" token.
 */
private fun Int.floorMod(other: Int): Int = ((this % other) + other) % other
