/*
 * Converts between epoch milliseconds and year-month-day calendar dates through the Android
 * date-field helpers, and gets month titles and weekday names from fallback functions. Each date
 * reader has a matching midnight builder that passes the same zone argument, so a date read from a
 * timestamp and rebuilt gives the start of that day in that zone.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.theme.NativeDateLocale

internal fun nativeCalendarDateFromTimestamp(millis: Long): NativeCalendarDate {
    // Hour, minute and second are dropped, so two timestamps on the same day in that zone give
    // equal dates.
    val date = nativeAndroidDateFields(millis, timeZone = null)
    return NativeCalendarDate(year = date.year, month = date.month, dayOfMonth = date.day)
}

/**
 * Midnight of the date, built with the same null zone that nativeCalendarDateFromTimestamp reads
 * in.
 */
internal fun nativeCalendarStartOfDayTimestamp(date: NativeCalendarDate): Long {
    return nativeAndroidTimestampFromFields(
        fields = NativeDateFields(
            year = date.year,
            month = date.month,
            day = date.dayOfMonth,
            hour = 0,
            minute = 0,
            second = 0,
        ),
        timeZone = null,
    )
}

internal fun nativeCalendarDateFromTimestampInZone(millis: Long, timeZone: String?): NativeCalendarDate {
    // Passing null gives the same result as nativeCalendarDateFromTimestamp, since both call the
    // helper with a null zone.
    val date = nativeAndroidDateFields(millis, timeZone = timeZone)
    return NativeCalendarDate(year = date.year, month = date.month, dayOfMonth = date.day)
}

/**
 * Same midnight build, with the given zone passed through as is.
 */
internal fun nativeCalendarStartOfDayTimestampInZone(date: NativeCalendarDate, timeZone: String?): Long {
    return nativeAndroidTimestampFromFields(
        fields = NativeDateFields(
            year = date.year,
            month = date.month,
            day = date.dayOfMonth,
            hour = 0,
            minute = 0,
            second = 0,
        ),
        timeZone = timeZone,
    )
}

/**
 * Android uses the fixed fallback names, not platform locale formatting.
 */
internal fun nativeCalendarMonthTitle(month: NativeCalendarMonth, dateLocale: NativeDateLocale): String {
    return nativeCalendarMonthTitleFallback(month, dateLocale)
}

/**
 * Takes a raw locale tag string rather than the NativeDateLocale that the month title uses.
 */
internal fun nativeCalendarWeekdayName(date: NativeCalendarDate, localeTag: String): String {
    return nativeCalendarWeekdayNameFallback(date, localeTag)
}
