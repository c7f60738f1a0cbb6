/*
 * A date-and-time value with second precision that can report its ISO week number through a string
 * field key.
 */
package xyz.valmevex.compose.nativeui.components

internal data class LocalDateTime(
    val year: Int,
    val monthValue: Int,
    val dayOfMonth: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
) {
    fun toLocalDate(): LocalDate = LocalDate(year, monthValue, dayOfMonth)

    /**
     * Only the week-of-week-based-year key is handled, and every other key yields 0.
     */
    fun get(field: String): Int = when (field) {
        IsoFields.WEEK_OF_WEEK_BASED_YEAR -> {
            // The Thursday of the current week decides the week-based year; week 1 contains January 4th.
            val date = NativeCalendarDate(year, monthValue, dayOfMonth)
            // Moves to the Thursday of the same week. For Friday 2021-01-01 this gives Thursday
            // 2020-12-31, so the date counts in 2020's week-based year.
            val thursday = date.plusDays((4 - date.dayOfWeek).toLong())
            // The whole weeks elapsed since this start, plus one, give the week number, clamped to
            // 1..53.
            val yearStart = nativeDatePickerStartOfWeekDate(NativeCalendarDate(thursday.year, 1, 4), 1)
            (((date.toEpochDay() - yearStart.toEpochDay()) / 7L) + 1L).toInt().coerceIn(1, 53)
        }
        else -> 0
    }

    /**
     * There is no sub-second field, so this returns the same value unchanged.
     */
    fun withNano(nano: Int): LocalDateTime = this

    companion object {
        fun now(): LocalDateTime = fromFields(nativeDatePickerDateTimeFromTimestamp(nativeCurrentTimeMillis()))

        fun fromFields(fields: NativeDateFields): LocalDateTime = LocalDateTime(
            year = fields.year,
            monthValue = fields.month,
            dayOfMonth = fields.day,
            hour = fields.hour,
            minute = fields.minute,
            second = fields.second,
        )
    }
}
