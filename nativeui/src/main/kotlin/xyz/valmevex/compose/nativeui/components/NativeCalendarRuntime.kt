/*
 * Converts between epoch-millisecond timestamps, epoch days and calendar dates, and builds month
 * titles and weekday names. The default and zone-aware helpers delegate to the nativeCalendar
 * timestamp and title functions. The Fallback variants instead work in UTC with plain arithmetic
 * and fixed Chinese or English names. The epoch-day converters use the 400-year Gregorian cycle of
 * 146097 days, and floor division and modulo keep dates before 1970 correct.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.theme.NativeDateLocale

internal fun nativeCalendarToday(): NativeCalendarDate = nativeCalendarDateFromTimestamp(nativeCurrentTimeMillis())

internal fun nativeCalendarToday(timeZone: String?): NativeCalendarDate =
    nativeCalendarDateFromTimestampInZone(nativeCurrentTimeMillis(), timeZone)

internal fun Long.toCalendarDate(): NativeCalendarDate = nativeCalendarDateFromTimestamp(this)

internal fun NativeCalendarDate.toStartOfDayTimestamp(): Long = nativeCalendarStartOfDayTimestamp(this)

internal fun Long.toCalendarDate(timeZone: String?): NativeCalendarDate =
    nativeCalendarDateFromTimestampInZone(this, timeZone)

internal fun NativeCalendarDate.toStartOfDayTimestamp(timeZone: String?): Long =
    nativeCalendarStartOfDayTimestampInZone(this, timeZone)

internal fun nativeCalendarTitle(displayMonth: NativeCalendarMonth, dateLocale: NativeDateLocale): String =
    nativeCalendarMonthTitle(displayMonth, dateLocale)

/**
 * Clamps to 0..6 and maps onto the 1 = Monday .. 7 = Sunday scale with 0 becoming 7; e.g. 0 gives
 * 7, 3 gives 3 and 9 gives 6.
 */
internal fun Int.toCalendarStopDay(): Int {
    val normalized = coerceIn(0, 6)
    return if (normalized == 0) 7 else normalized
}

internal fun nativeCalendarDateFromTimestampFallback(millis: Long): NativeCalendarDate {
    val date = nativeUtcDateFields(millis)
    return NativeCalendarDate(year = date.year, month = date.month, dayOfMonth = date.day)
}

/**
 * Midnight UTC is epoch day times milliseconds per day; e.g. epoch day 1 gives 86400000.
 */
internal fun nativeCalendarStartOfDayTimestampFallback(date: NativeCalendarDate): Long =
    date.toEpochDay() * 86400000L

internal fun nativeCalendarMonthTitleFallback(month: NativeCalendarMonth, dateLocale: NativeDateLocale): String {
    // Locale tags starting with zh, in any case, get numbered month names; every other locale gets
    // English.
    val monthNames = if (dateLocale.localeTag.startsWith("zh", ignoreCase = true)) {
        listOf(
            "1\u6708",
            "2\u6708",
            "3\u6708",
            "4\u6708",
            "5\u6708",
            "6\u6708",
            "7\u6708",
            "8\u6708",
            "9\u6708",
            "10\u6708",
            "11\u6708",
            "12\u6708",
        )
    } else {
        listOf(
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December",
        )
    }
    // Clamping keeps a bad monthValue inside the 12 entries, and monthBeforeYear chooses "January
    // 2024" or "2024 January".
    val monthName = monthNames[(month.monthValue - 1).coerceIn(0, 11)]
    return if (dateLocale.monthBeforeYear) {
        "$monthName ${month.year}"
    } else {
        "${month.year} $monthName"
    }
}

internal fun nativeCalendarWeekdayNameFallback(date: NativeCalendarDate, localeTag: String): String {
    // dayOfWeek runs 1 = Monday .. 7 = Sunday, so subtracting 1 indexes both lists.
    val index = (date.dayOfWeek - 1).coerceIn(0, 6)
    val names = if (localeTag.startsWith("zh", ignoreCase = true)) {
        listOf(
            "\u5468\u4e00",
            "\u5468\u4e8c",
            "\u5468\u4e09",
            "\u5468\u56db",
            "\u5468\u4e94",
            "\u5468\u516d",
            "\u5468\u65e5",
        )
    } else {
        listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    }
    return names[index]
}

// Epoch day 0 (1970-01-01) is a Thursday; result runs 1 = Monday .. 7 = Sunday.
internal fun nativeDayOfWeekFromEpochDay(epochDay: Long): Int {
    // E.g. epoch day -1 gives floorMod(2, 7) = 2, so 3 = Wednesday.
    return (nativeCalendarFloorMod(epochDay + 3L, 7L).toInt() + 1)
}

// Converts days since 1970-01-01 to a proleptic Gregorian date using 400-year eras.
internal fun nativeCalendarDateFromEpochDay(epochDay: Long): NativeCalendarDate {
    // Shifts the origin to 0000-03-01 so the leap day ends each shifted year. E.g. epoch day 0: z
    // = 719468, era = 4, doe = 135080, yoe = 369, doy = 306, mp = 10, day = 1, month = 1, year
    // 1969 + 1 = 1970.
    val z = epochDay + 719468L
    val era = if (z >= 0) z / 146097L else (z - 146096L) / 146097L
    val doe = z - era * 146097L
    val yoe = (doe - doe / 1460L + doe / 36524L - doe / 146096L) / 365L
    var year = yoe + era * 400L
    val doy = doe - (365L * yoe + yoe / 4L - yoe / 100L)
    // mp counts months from March (0 = March .. 11 = February); each five-month run spans 153
    // days.
    val mp = (5L * doy + 2L) / 153L
    val day = doy - (153L * mp + 2L) / 5L + 1L
    val month = mp + if (mp < 10L) 3L else -9L
    // January and February belong to the prior shifted year, so the civil year moves up one.
    year += if (month <= 2L) 1L else 0L
    return NativeCalendarDate(year = year.toInt(), month = month.toInt(), dayOfMonth = day.toInt())
}

// Converts a proleptic Gregorian date to days since 1970-01-01 using 400-year eras.
internal fun nativeCalendarEpochDay(year: Int, month: Int, day: Int): Long {
    // January and February count as months 10 and 11 of the previous year. E.g. 1970-01-01 gives y
    // = 1969, era = 4, yoe = 369, doy = 306, doe = 135080, result 0.
    val y = year.toLong() - if (month <= 2) 1L else 0L
    val era = if (y >= 0L) y / 400L else (y - 399L) / 400L
    val yoe = y - era * 400L
    val doy = (153L * (month + if (month > 2) -3L else 9L) + 2L) / 5L + day - 1L
    val doe = yoe * 365L + yoe / 4L - yoe / 100L + doy
    return era * 146097L + doe - 719468L
}

internal fun nativeCalendarFloorDiv(x: Long, y: Long): Long {
    var result = x / y
    // Kotlin's / truncates toward zero, so it steps down one when signs differ and a remainder
    // exists; e.g. -1 / 12 gives 0, floorDiv gives -1 and floorMod gives 11.
    if ((x xor y) < 0L && result * y != x) {
        result -= 1L
    }
    return result
}

internal fun nativeCalendarFloorMod(x: Long, y: Long): Long {
    return x - nativeCalendarFloorDiv(x, y) * y
}
