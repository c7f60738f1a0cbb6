package xyz.valmevex.compose.nativeui.components

internal fun nativeHeatmapZoneId(id: String): NativeHeatmapZoneId = nativeHeatmapPlatformZoneId(id)

internal expect fun nativeHeatmapSystemZoneId(): NativeHeatmapZoneId

internal expect fun nativeHeatmapPlatformZoneId(id: String): NativeHeatmapZoneId

internal expect fun nativeHeatmapDateNow(zoneId: NativeHeatmapZoneId): NativeHeatmapDate

internal expect fun nativeHeatmapDateOf(year: Int, month: Int, day: Int): NativeHeatmapDate

internal expect fun nativeHeatmapDateYear(date: NativeHeatmapDate): Int

internal expect fun nativeHeatmapDateMonthValue(date: NativeHeatmapDate): Int

internal expect fun nativeHeatmapDateDayOfMonth(date: NativeHeatmapDate): Int

internal expect fun nativeHeatmapDatePlusDays(date: NativeHeatmapDate, days: Long): NativeHeatmapDate

internal expect fun nativeHeatmapDateMinusDays(date: NativeHeatmapDate, days: Long): NativeHeatmapDate

internal expect fun nativeHeatmapDateIsBefore(date: NativeHeatmapDate, other: NativeHeatmapDate): Boolean

internal expect fun nativeHeatmapDateIsAfter(date: NativeHeatmapDate, other: NativeHeatmapDate): Boolean

internal expect fun nativeHeatmapDateFromTimestamp(
    timestamp: Long,
    zoneId: NativeHeatmapZoneId,
): NativeHeatmapDate

/**
 * Timestamp of local midnight for the date in the zone.
 */
internal expect fun nativeHeatmapStartOfDayTimestamp(
    date: NativeHeatmapDate,
    zoneId: NativeHeatmapZoneId,
): Long

/**
 * Signed: negative when end is before start.
 */
internal expect fun nativeHeatmapDaysBetween(start: NativeHeatmapDate, end: NativeHeatmapDate): Long

/**
 * Numbered as in JavaScript: 0 is Sunday through 6 Saturday.
 */
internal expect fun nativeHeatmapJsDayOfWeek(date: NativeHeatmapDate): Int

/**
 * Both labels take a locale tag rather than a platform locale.
 */
internal expect fun nativeHeatmapMonthLabel(date: NativeHeatmapDate, localeTag: String): String

internal expect fun nativeHeatmapWeekdayNarrowLabel(jsDay: Int, localeTag: String): String
