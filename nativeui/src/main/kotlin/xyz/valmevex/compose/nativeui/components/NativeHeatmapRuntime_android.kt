/*
 * Gives the heatmap its Android date operations as thin wrappers over the heatmap date type and
 * the Android timestamp helpers. Timestamps convert to calendar dates in a named zone and back to
 * that zone's midnight. Day arithmetic and comparisons delegate to the date type. Weekdays use
 * Sunday-first 0 to 6 numbering, which also indexes the built-in Chinese and English label tables.
 */
package xyz.valmevex.compose.nativeui.components

internal fun nativeHeatmapSystemZoneId(): NativeHeatmapZoneId = NativeHeatmapZoneId(nativeAndroidSystemTimeZoneId())

internal fun nativeHeatmapPlatformZoneId(id: String): NativeHeatmapZoneId = NativeHeatmapZoneId(id)

internal fun nativeHeatmapDateNow(zoneId: NativeHeatmapZoneId): NativeHeatmapDate {
    return nativeHeatmapDateFromTimestamp(nativeCurrentTimeMillis(), zoneId)
}

internal fun nativeHeatmapDateOf(year: Int, month: Int, day: Int): NativeHeatmapDate {
    return NativeHeatmapDate(NativeCalendarDate(year, month, day))
}

internal fun nativeHeatmapDateYear(date: NativeHeatmapDate): Int = date.year

internal fun nativeHeatmapDateMonthValue(date: NativeHeatmapDate): Int = date.monthValue

internal fun nativeHeatmapDateDayOfMonth(date: NativeHeatmapDate): Int = date.dayOfMonth

internal fun nativeHeatmapDatePlusDays(date: NativeHeatmapDate, days: Long): NativeHeatmapDate = date.plusDays(days)

internal fun nativeHeatmapDateMinusDays(date: NativeHeatmapDate, days: Long): NativeHeatmapDate = date.minusDays(days)

internal fun nativeHeatmapDateIsBefore(date: NativeHeatmapDate, other: NativeHeatmapDate): Boolean = date.isBefore(other)

internal fun nativeHeatmapDateIsAfter(date: NativeHeatmapDate, other: NativeHeatmapDate): Boolean = date.isAfter(other)

internal fun nativeHeatmapDateFromTimestamp(
    timestamp: Long,
    zoneId: NativeHeatmapZoneId,
): NativeHeatmapDate {
    val fields = nativeAndroidDateFields(timestamp, zoneId.id)
    return NativeHeatmapDate(NativeCalendarDate(fields.year, fields.month, fields.day))
}

internal fun nativeHeatmapStartOfDayTimestamp(
    date: NativeHeatmapDate,
    zoneId: NativeHeatmapZoneId,
): Long {
    // Midnight is requested by passing hour, minute and second as zero in the given zone.
    return nativeAndroidTimestampFromFields(
        NativeDateFields(date.year, date.monthValue, date.dayOfMonth, 0, 0, 0),
        zoneId.id,
    )
}

internal fun nativeHeatmapDaysBetween(start: NativeHeatmapDate, end: NativeHeatmapDate): Long {
    // Counts calendar days through epoch days, so January 1 to January 8 gives 7, and an end
    // before the start gives a negative count.
    return end.toEpochDay() - start.toEpochDay()
}

internal fun nativeHeatmapJsDayOfWeek(date: NativeHeatmapDate): Int {
    // ISO Sunday (7) becomes JavaScript's Sunday (0).
    val jsDay = NativeCalendarDate(date.year, date.monthValue, date.dayOfMonth).dayOfWeek
    // Monday 1 through Saturday 6 pass through unchanged, so an ISO input of 1 to 7 maps into 0 to
    // 6.
    return if (jsDay == 7) 0 else jsDay
}

internal fun nativeHeatmapMonthLabel(date: NativeHeatmapDate, localeTag: String): String =
    nativeHeatmapFallbackMonthLabel(date.monthValue, localeTag)

internal fun nativeHeatmapWeekdayNarrowLabel(jsDay: Int, localeTag: String): String =
    nativeHeatmapFallbackWeekdayNarrowLabel(jsDay, localeTag)

private fun nativeHeatmapFallbackMonthLabel(monthValue: Int, localeTag: String): String {
    // Any tag beginning with zh in either case, such as zh-Hant-TW, selects the Chinese labels,
    // and every other tag gets English.
    val zh = localeTag.startsWith("zh", ignoreCase = true)
    val labels = if (zh) {
        listOf("1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月")
    } else {
        listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    }
    // Out-of-range months are clamped, so 0 gives the first label and 13 gives the last.
    return labels[(monthValue - 1).coerceIn(0, 11)]
}

private fun nativeHeatmapFallbackWeekdayNarrowLabel(jsDay: Int, localeTag: String): String {
    val zh = localeTag.startsWith("zh", ignoreCase = true)
    val labels = if (zh) {
        listOf("日", "一", "二", "三", "四", "五", "六")
    } else {
        listOf("S", "M", "T", "W", "T", "F", "S")
    }
    // Out-of-range days are clamped to the ends, so -1 yields the Sunday label and 7 yields the
    // Saturday one.
    return labels[jsDay.coerceIn(0, 6)]
}
