/*
 * Provides fallback conversion, formatting and parsing of date-picker values held as
 * NativeDateFields. Formatting walks a pattern string one character at a time and turns runs of
 * pattern letters into field text. Parsing turns the same pattern letters into an anchored regex,
 * records which field each capture group holds, then builds fields according to the picker type
 * and validates them. Timestamps go to fields through nativeUtcDateFields and come back through
 * start-of-day plus clamped time parts. The week helpers use ISO weeks: weeks start on day 1, and
 * week 1 is the week holding January 4.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Builds a calendar date from the year, month and day only, so any hour, minute or second is
 * dropped.
 */
internal val NativeDateFields.date: NativeCalendarDate
    get() = NativeCalendarDate(year, month, day)

internal val NativeDateFields.monthValue: Int
    get() = month

/**
 * Converts whole years to months, so 2 years becomes plusMonths(24); minusYears reuses this with
 * the sign flipped.
 */
internal fun NativeCalendarMonth.plusYears(years: Long): NativeCalendarMonth =
    plusMonths(years * 12L)

internal fun NativeCalendarMonth.minusYears(years: Long): NativeCalendarMonth =
    plusYears(-years)

/**
 * Compares the year first and the month only on a tie, so two equal months give false.
 */
internal fun NativeCalendarMonth.isBefore(other: NativeCalendarMonth): Boolean =
    year < other.year || year == other.year && monthValue < other.monthValue

internal fun nativeDatePickerDateTimeFromTimestampFallback(millis: Long): NativeDateFields =
    nativeUtcDateFields(millis)

/**
 * Each time part is clamped before it is added, so hour 25 counts as 23. Example: hour 1, minute
 * 30, second 0 adds 3,600,000 + 1,800,000 = 5,400,000 ms to the start-of-day value.
 */
internal fun nativeDatePickerTimestampFromFieldsFallback(fields: NativeDateFields): Long =
    fields.date.toStartOfDayTimestamp() +
        fields.hour.coerceIn(0, 23) * 60L * 60L * 1000L +
        fields.minute.coerceIn(0, 59) * 60L * 1000L +
        fields.second.coerceIn(0, 59) * 1000L

internal fun nativeDatePickerFormatFields(
    fields: NativeDateFields,
    type: NativeDatePickerType,
    format: String,
    localeTag: String,
): String = when (type) {
    // Quarter and Week ignore format and localeTag. Quarter prints e.g. "2024-Q2" for month 5. For
    // Week, the year comes from the day shifted by 4 - dayOfWeek, the week's day 4. Example:
    // Monday 2024-12-30 shifts to 2025-01-02, so it prints year 2025 and week 1.
    NativeDatePickerType.Quarter -> "${fields.year}-Q${nativeDatePickerQuarterOfMonth(fields.monthValue)}"
    NativeDatePickerType.Week -> "${fields.date.plusDays((4 - fields.date.dayOfWeek).toLong()).year}年${nativeDatePickerIsoWeek(fields.date)}周"
    else -> nativeDatePickerFormatPattern(fields, format, localeTag)
}

/**
 * Splits the timestamp into fields with the fallback converter, then formats them exactly as
 * nativeDatePickerFormatFields does.
 */
internal fun nativeDatePickerFormatTimestampFallback(
    timestamp: Long,
    type: NativeDatePickerType,
    format: String,
    localeTag: String,
): String? = nativeDatePickerFormatFields(nativeDatePickerDateTimeFromTimestampFallback(timestamp), type, format, localeTag)

/**
 * Gives null whenever field parsing fails, otherwise the timestamp of the parsed fields; localeTag
 * is not read on this path.
 */
internal fun nativeDatePickerParseTimestampFallback(
    text: String,
    type: NativeDatePickerType,
    format: String,
    localeTag: String,
): Long? = nativeDatePickerParseFields(text, type, format)?.let(::nativeDatePickerTimestampFromFieldsFallback)

internal fun nativeDatePickerParseFields(
    text: String,
    type: NativeDatePickerType,
    format: String,
): NativeDateFields? {
    // Blank input never matches, whatever the type.
    if (text.isBlank()) return null
    // Can be null when the text does not match the whole format or the format names a month by
    // text; only Year, Quarter and Week still have a way to recover.
    val parsedPattern = nativeDatePickerParsePattern(text.trim(), format)
    val parsed = when (type) {
        // Date needs year, month and day from the pattern and sets the time to zero even when the
        // pattern captured it.
        NativeDatePickerType.Date -> parsedPattern?.let {
            // Each "return null" inside these let blocks leaves nativeDatePickerParseFields
            // itself, so a missing required field makes the whole parse null.
            NativeDateFields(
                year = it.year ?: return null,
                month = it.month ?: return null,
                day = it.day ?: return null,
                hour = 0,
                minute = 0,
                second = 0,
            )
        }
        // Datetime needs year, month and day but lets any missing time part default to 0.
        NativeDatePickerType.Datetime -> parsedPattern?.let {
            NativeDateFields(
                year = it.year ?: return null,
                month = it.month ?: return null,
                day = it.day ?: return null,
                hour = it.hour ?: 0,
                minute = it.minute ?: 0,
                second = it.second ?: 0,
            )
        }
        // Month needs year and month and pins the day to 1.
        NativeDatePickerType.Month -> parsedPattern?.let {
            NativeDateFields(
                year = it.year ?: return null,
                month = it.month ?: return null,
                day = 1,
                hour = 0,
                minute = 0,
                second = 0,
            )
        }
        // When the pattern gives no year, the whole trimmed text is tried as a number, so "2024"
        // parses even if the format does not match.
        NativeDatePickerType.Year -> (parsedPattern?.year ?: text.trim().toIntOrNull())?.let {
            NativeDateFields(year = it, month = 1, day = 1, hour = 0, minute = 0, second = 0)
        }
        NativeDatePickerType.Quarter -> {
            // Year and quarter fall back independently, so a year from the pattern can pair with a
            // quarter from the regex. The regex wants four digits, anything, then Q and one digit
            // in either case: "2024 q3" gives 2024 and 3. It runs on the untrimmed text.
            val year = parsedPattern?.year
                ?: Regex("(\\d{4}).*Q(\\d)", RegexOption.IGNORE_CASE).find(text)?.groupValues?.getOrNull(1)?.toIntOrNull()
            val quarter = parsedPattern?.quarter
                ?: Regex("(\\d{4}).*Q(\\d)", RegexOption.IGNORE_CASE).find(text)?.groupValues?.getOrNull(2)?.toIntOrNull()
            // Quarter numbers outside 1..4 reject the input instead of being clamped.
            if (year == null || quarter == null || quarter !in 1..4) {
                null
            } else {
                // Each quarter maps to its first month: quarter 3 gives (3 - 1) * 3 + 1 = 7.
                NativeDateFields(year = year, month = (quarter - 1) * 3 + 1, day = 1, hour = 0, minute = 0, second = 0)
            }
        }
        NativeDatePickerType.Week -> {
            // The fallback regex takes four digits, then lazily skips text, then an optional W and
            // one or two digits. For "2024-W05" the lazy part takes "-", W matches, and the week
            // is 5.
            val year = parsedPattern?.year
                ?: Regex("(\\d{4}).*?[Ww]?(\\d{1,2})").find(text)?.groupValues?.getOrNull(1)?.toIntOrNull()
            val week = parsedPattern?.week
                ?: Regex("(\\d{4}).*?[Ww]?(\\d{1,2})").find(text)?.groupValues?.getOrNull(2)?.toIntOrNull()
            if (year == null || week == null || week !in 1..53) {
                null
            } else {
                // ISO week 1 is the week containing January 4th.
                val firstWeekStart = nativeDatePickerStartOfWeekDate(NativeCalendarDate(year, 1, 4), 1)
                // The result is the first day of the requested week and can fall in the previous
                // year. Example: January 4, 2025 is a Saturday, so week 1 starts on 2024-12-30 and
                // week 2 starts on 2025-01-06.
                val selectedDate = firstWeekStart.plusDays((week - 1) * 7L)
                NativeDateFields(
                    year = selectedDate.year,
                    month = selectedDate.month,
                    day = selectedDate.dayOfMonth,
                    hour = 0,
                    minute = 0,
                    second = 0,
                )
            }
        }
        else -> parsedPattern?.let {
            // Any other type is treated like Datetime.
            NativeDateFields(
                year = it.year ?: return null,
                month = it.month ?: return null,
                day = it.day ?: return null,
                hour = it.hour ?: 0,
                minute = it.minute ?: 0,
                second = it.second ?: 0,
            )
        }
    }
    // Rejects fields that are out of range, such as month 13 or February 30, after the
    // type-specific assembly.
    return parsed?.takeIf(::nativeDatePickerFieldsAreValid)
}

/**
 * Month is checked before the day bound, and the day's upper limit depends on both month and year.
 */
internal fun nativeDatePickerFieldsAreValid(fields: NativeDateFields): Boolean = fields.month in 1..12 &&
    fields.hour in 0..23 &&
    fields.minute in 0..59 &&
    fields.second in 0..59 &&
    fields.day in 1..nativeDatePickerDaysInMonth(fields.year, fields.month)

private fun nativeDatePickerDaysInMonth(year: Int, month: Int): Int = when (month) {
    // Uses the Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28.
    2 -> if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) 29 else 28
    4, 6, 9, 11 -> 30
    else -> 31
}

/**
 * dayOfWeek is clamped, so 0 shows the first entry and 9 the last. Exactly "eeeeee" picks the
 * short forms; any other pattern picks the longer ones. The Chinese lists are used when the tag
 * starts with "zh" in any case.
 */
internal fun nativeDatePickerFormatCalendarWeekdayFallback(dayOfWeek: Int, pattern: String, localeTag: String): String {
    val index = (dayOfWeek - 1).coerceIn(0, 6)
    return if (pattern == "eeeeee") {
        if (localeTag.startsWith("zh", ignoreCase = true)) {
            listOf("一", "二", "三", "四", "五", "六", "日")[index]
        } else {
            listOf("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su")[index]
        }
    } else if (localeTag.startsWith("zh", ignoreCase = true)) {
        listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")[index]
    } else {
        listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")[index]
    }
}

/**
 * Year 2000 and day 1 are fixed, so only the month letters in monthFormat change the result; the
 * month is clamped to 1..12.
 */
internal fun nativeDatePickerFormatMonthLabelFallback(month: Int, monthFormat: String, localeTag: String): String =
    nativeDatePickerFormatPattern(
        fields = NativeDateFields(year = 2000, month = month.coerceIn(1, 12), day = 1, hour = 0, minute = 0, second = 0),
        format = monthFormat,
        localeTag = localeTag,
    )

/**
 * Formats the given year on January 1, so month or day letters in yearFormat print 1.
 */
internal fun nativeDatePickerFormatYearLabelFallback(year: Int, yearFormat: String, localeTag: String): String =
    nativeDatePickerFormatPattern(
        fields = NativeDateFields(year = year, month = 1, day = 1, hour = 0, minute = 0, second = 0),
        format = yearFormat,
        localeTag = localeTag,
    )

/**
 * A quarter is stored as its first month in year 2000, e.g. quarter 4 becomes month 10, which the
 * formatter maps back to quarter 4 for Q letters.
 */
internal fun nativeDatePickerFormatQuarterLabelFallback(quarter: Int, quarterFormat: String, localeTag: String): String =
    nativeDatePickerFormatPattern(
        fields = NativeDateFields(
            year = 2000,
            month = (quarter.coerceIn(1, 4) - 1) * 3 + 1,
            day = 1,
            hour = 0,
            minute = 0,
            second = 0,
        ),
        format = quarterFormat,
        localeTag = localeTag,
    )

/**
 * Takes the current time through nativeDatePickerDateTimeFromTimestamp, not the fallback
 * converter, and keeps only its year and month.
 */
internal fun nativeDatePickerCurrentMonth(): NativeCalendarMonth =
    NativeCalendarMonth.from(nativeDatePickerDateTimeFromTimestamp(nativeCurrentTimeMillis()).date)

/**
 * floorMod keeps the step back in 0..6 even when the difference is negative. Example: dayOfWeek 1
 * with firstDay 7 gives floorMod(-6, 7) = 1 day back; dayOfWeek 3 with firstDay 1 gives 2.
 */
internal fun nativeDatePickerStartOfWeekDate(date: NativeCalendarDate, firstDay: Int): NativeCalendarDate {
    val normalizedFirstDay = firstDay.coerceIn(1, 7)
    val daysFromWeekStart = nativeCalendarFloorMod(date.dayOfWeek.toLong() - normalizedFirstDay, 7L)
    return date.minusDays(daysFromWeekStart)
}

/**
 * Wraps the weekday number around 1..7. Example: firstDay 7 with offset 1 gives floorMod(7, 7) =
 * 0, so the result is 1; negative offsets wrap the same way.
 */
internal fun nativeDatePickerPlusDayOfWeek(firstDay: Int, offset: Int): Int {
    val normalizedFirstDay = firstDay.coerceIn(1, 7)
    val zeroBased = nativeCalendarFloorMod((normalizedFirstDay - 1 + offset).toLong(), 7L)
    return zeroBased.toInt() + 1
}

/**
 * Longer letter runs are tested before shorter ones, so "yyyy" is one token rather than four
 * single y tokens. Quoted text is copied as-is.
 */
private fun nativeDatePickerFormatPattern(
    fields: NativeDateFields,
    format: String,
    localeTag: String,
): String {
    // Quarter and ISO week are computed once up front, whether or not the format uses them.
    val date = fields.date
    val quarter = nativeDatePickerQuarterOfMonth(fields.month)
    val week = nativeDatePickerIsoWeek(date)
    return buildString {
        var index = 0
        var literal = false
        while (index < format.length) {
            val char = format[index]
            // Single quotes delimit literal text; a doubled quote is an escaped quote.
            if (char == '\'') {
                // A doubled quote gives one quote inside or outside quoted text, and the literal
                // mode is left unchanged.
                if (index + 1 < format.length && format[index + 1] == '\'') {
                    append('\'')
                    index += 2
                    continue
                }
                literal = !literal
                index += 1
                continue
            }
            if (literal) {
                append(char)
                index += 1
                continue
            }
            when {
                format.startsWith("yyyy", index) || format.startsWith("uuuu", index) -> {
                    // The year is padded to at least four digits, so year 5 prints "0005", and
                    // longer years print in full.
                    append(fields.year.toString().padStart(4, '0'))
                    index += 4
                }
                format.startsWith("yy", index) -> {
                    // Only the last two digits are kept: 2024 prints "24" and 2005 prints "05".
                    append((fields.year % 100).toString().padStart(2, '0'))
                    index += 2
                }
                char == 'y' || char == 'u' -> {
                    append(fields.year)
                    index += 1
                }
                format.startsWith("MMMM", index) -> {
                    // Names come from the locale's built-in list, and the index is clamped so a
                    // bad month still yields a name.
                    append(nativeDatePickerMonthNames(localeTag, abbreviated = false)[(fields.month - 1).coerceIn(0, 11)])
                    index += 4
                }
                format.startsWith("MMM", index) -> {
                    append(nativeDatePickerMonthNames(localeTag, abbreviated = true)[(fields.month - 1).coerceIn(0, 11)])
                    index += 3
                }
                format.startsWith("MM", index) -> {
                    append(fields.month.toString().padStart(2, '0'))
                    index += 2
                }
                char == 'M' -> {
                    append(fields.month)
                    index += 1
                }
                format.startsWith("dd", index) -> {
                    append(fields.day.toString().padStart(2, '0'))
                    index += 2
                }
                char == 'd' -> {
                    append(fields.day)
                    index += 1
                }
                // Both h and H print the same 0–23 hour value.
                format.startsWith("HH", index) || format.startsWith("hh", index) -> {
                    append(fields.hour.toString().padStart(2, '0'))
                    index += 2
                }
                char == 'H' || char == 'h' -> {
                    append(fields.hour)
                    index += 1
                }
                format.startsWith("mm", index) -> {
                    append(fields.minute.toString().padStart(2, '0'))
                    index += 2
                }
                char == 'm' -> {
                    append(fields.minute)
                    index += 1
                }
                format.startsWith("ss", index) -> {
                    append(fields.second.toString().padStart(2, '0'))
                    index += 2
                }
                char == 's' -> {
                    append(fields.second)
                    index += 1
                }
                format.startsWith("QQ", index) -> {
                    append(quarter.toString().padStart(2, '0'))
                    index += 2
                }
                char == 'Q' -> {
                    append(quarter)
                    index += 1
                }
                format.startsWith("ww", index) -> {
                    append(week.toString().padStart(2, '0'))
                    index += 2
                }
                char == 'w' -> {
                    append(week)
                    index += 1
                }
                // Only a run of exactly six e letters is a token; a shorter run of e falls through
                // and is copied as text.
                format.startsWith("eeeeee", index) -> {
                    append(nativeDatePickerFormatCalendarWeekdayFallback(date.dayOfWeek, "eeeeee", localeTag))
                    index += 6
                }
                char == 'E' -> {
                    // Each E yields the longer weekday form on its own, so "EEE" prints that name
                    // three times.
                    append(nativeDatePickerFormatCalendarWeekdayFallback(date.dayOfWeek, "E", localeTag))
                    index += 1
                }
                else -> {
                    // Characters with no token, including unlisted letters, are copied unchanged.
                    append(char)
                    index += 1
                }
            }
        }
    }
}

/**
 * Groups months in threes: month 11 gives (10 / 3) + 1 = 4. Out-of-range months are clamped first.
 */
private fun nativeDatePickerQuarterOfMonth(month: Int): Int =
    ((month.coerceIn(1, 12) - 1) / 3) + 1

/**
 * The day is shifted to day 4 of its week. That day's year owns the week, and week 1 starts on the
 * first day of the week holding January 4 of that year. Example: 2021-01-01 shifts to 2020-12-31,
 * week 1 of 2020 starts 2019-12-30, and 368 days later gives 368 / 7 + 1 = 53.
 */
private fun nativeDatePickerIsoWeek(date: NativeCalendarDate): Int {
    val thursday = date.plusDays((4 - date.dayOfWeek).toLong())
    val firstThursday = NativeCalendarDate(thursday.year, 1, 4)
    val firstWeekStart = nativeDatePickerStartOfWeekDate(firstThursday, firstDay = 1)
    return ((date.toEpochDay() - firstWeekStart.toEpochDay()) / 7L + 1L).toInt().coerceIn(1, 53)
}

/**
 * Uses the same tokens as the formatter, but text month names make the parse fail, and weekday
 * letters are matched as literal text.
 */
private fun nativeDatePickerParsePattern(
    text: String,
    format: String,
): NativeDatePickerParsedPattern? {
    // Entry i names the field held by capture group i + 1. Literal text is escaped, so it adds no
    // other groups.
    val groupTypes = mutableListOf<String>()
    val regex = buildString {
        var index = 0
        var literal = false

        // Records a capturing group for the given field and skips the consumed pattern letters.
        fun captureGroup(type: String, groupRegex: String, patternLength: Int) {
            groupTypes += type
            append(groupRegex)
            index += patternLength
        }

        while (index < format.length) {
            val char = format[index]
            if (char == '\'') {
                if (index + 1 < format.length && format[index + 1] == '\'') {
                    append(Regex.escape("'"))
                    index += 2
                    continue
                }
                literal = !literal
                index += 1
                continue
            }
            if (literal) {
                append(Regex.escape(char.toString()))
                index += 1
                continue
            }
            when {
                format.startsWith("yyyy", index) || format.startsWith("uuuu", index) -> {
                    captureGroup("year", "(\\d{1,4})", 4)
                }
                format.startsWith("yy", index) -> {
                    // A two-digit year is later read as 2000 plus the value, so "99" becomes 2099.
                    captureGroup("year2", "(\\d{2})", 2)
                }
                char == 'y' || char == 'u' -> {
                    captureGroup("year", "(\\d{1,4})", 1)
                }
                // Month names have no reverse mapping, so a format containing MMM or MMMM can
                // never parse.
                format.startsWith("MMMM", index) || format.startsWith("MMM", index) -> return null
                format.startsWith("MM", index) -> {
                    captureGroup("month", "(\\d{1,2})", 2)
                }
                char == 'M' -> {
                    captureGroup("month", "(\\d{1,2})", 1)
                }
                format.startsWith("dd", index) -> {
                    captureGroup("day", "(\\d{1,2})", 2)
                }
                char == 'd' -> {
                    captureGroup("day", "(\\d{1,2})", 1)
                }
                format.startsWith("HH", index) || format.startsWith("hh", index) -> {
                    captureGroup("hour", "(\\d{1,2})", 2)
                }
                char == 'H' || char == 'h' -> {
                    captureGroup("hour", "(\\d{1,2})", 1)
                }
                format.startsWith("mm", index) -> {
                    captureGroup("minute", "(\\d{1,2})", 2)
                }
                char == 'm' -> {
                    captureGroup("minute", "(\\d{1,2})", 1)
                }
                format.startsWith("ss", index) -> {
                    captureGroup("second", "(\\d{1,2})", 2)
                }
                char == 's' -> {
                    captureGroup("second", "(\\d{1,2})", 1)
                }
                format.startsWith("QQ", index) -> {
                    captureGroup("quarter", "(\\d{1,2})", 2)
                }
                char == 'Q' -> {
                    captureGroup("quarter", "(\\d{1,2})", 1)
                }
                format.startsWith("ww", index) -> {
                    captureGroup("week", "(\\d{1,2})", 2)
                }
                char == 'w' -> {
                    captureGroup("week", "(\\d{1,2})", 1)
                }
                else -> {
                    append(Regex.escape(char.toString()))
                    index += 1
                }
            }
        }
    }
    // The match is anchored at both ends. Greedy groups can still split unbroken digits:
    // "yyyyMMdd" on "20240105" gives 2024, 01 and 05.
    val match = Regex("^$regex$").find(text) ?: return null
    var year: Int? = null
    var month: Int? = null
    var day: Int? = null
    var hour: Int? = null
    var minute: Int? = null
    var second: Int? = null
    var quarter: Int? = null
    var week: Int? = null

    groupTypes.forEachIndexed { index, type ->
        val value = match.groupValues[index + 1].toIntOrNull() ?: return null
        when (type) {
            "year" -> year = value
            "year2" -> year = 2000 + value
            "month" -> month = value
            "day" -> day = value
            "hour" -> hour = value
            "minute" -> minute = value
            "second" -> second = value
            "quarter" -> quarter = value
            "week" -> week = value
        }
    }

    // Fields the format does not mention stay null, and each caller picks its own defaults.
    return NativeDatePickerParsedPattern(
        year = year,
        month = month,
        day = day,
        hour = hour,
        minute = minute,
        second = second,
        quarter = quarter,
        week = week,
    )
}

/**
 * Chinese month names are the same for short and full forms; any other tag gets English names.
 */
private fun nativeDatePickerMonthNames(localeTag: String, abbreviated: Boolean): List<String> = if (localeTag.startsWith("zh", ignoreCase = true)) {
    listOf("1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月")
} else if (abbreviated) {
    listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
} else {
    listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
}
