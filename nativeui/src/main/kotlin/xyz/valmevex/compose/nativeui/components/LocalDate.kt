/*
 * A plain year-month-day value that converts to and from NativeCalendarDate for arithmetic, and to
 * LocalDateTime at a chosen time.
 */
package xyz.valmevex.compose.nativeui.components

internal data class LocalDate(
    val year: Int,
    val monthValue: Int,
    val dayOfMonth: Int,
) {
    val month: Int get() = monthValue

    fun atStartOfDay(): LocalDateTime = LocalDateTime(year, monthValue, dayOfMonth, 0, 0, 0)

    fun atTime(hour: Int, minute: Int, second: Int): LocalDateTime =
        LocalDateTime(year, monthValue, dayOfMonth, hour, minute, second)

    /**
     * Day arithmetic runs on NativeCalendarDate, so month and year rollover follow its plusDays.
     */
    fun plusDays(days: Long): LocalDate = fromCalendarDate(toCalendarDate().plusDays(days))

    fun with(adjuster: (LocalDate) -> LocalDate): LocalDate = adjuster(this)

    fun toCalendarDate(): NativeCalendarDate = NativeCalendarDate(year, monthValue, dayOfMonth)

    companion object {
        // Stores the fields as given, with no range check.
        fun of(year: Int, month: Int, day: Int): LocalDate = LocalDate(year, month, day)

        // Today's date comes from converting the current millisecond timestamp into date fields.
        fun now(): LocalDate = fromCalendarDate(nativeDatePickerDateTimeFromTimestamp(nativeCurrentTimeMillis()).date)

        fun fromCalendarDate(date: NativeCalendarDate): LocalDate =
            LocalDate(date.year, date.month, date.dayOfMonth)
    }
}
