/*
 * Represents a calendar month as a year and a month number, with month and year arithmetic routed
 * through NativeCalendarMonth.
 */
package xyz.valmevex.compose.nativeui.components

internal data class YearMonth(
    val year: Int,
    val monthValue: Int,
) {
    val month: Int get() = monthValue

    fun atDay(day: Int): LocalDate = LocalDate(year, monthValue, day)

    fun plusMonths(months: Long): YearMonth {
        val next = NativeCalendarMonth(year, monthValue).plusMonths(months)
        return YearMonth(next.year, next.monthValue)
    }

    /**
     * Negating the count lets every subtraction and year step reuse plusMonths.
     */
    fun minusMonths(months: Long): YearMonth = plusMonths(-months)

    /**
     * A year step is twelve month steps, e.g. plusYears(2) adds 24 months.
     */
    fun plusYears(years: Long): YearMonth = plusMonths(years * 12L)

    fun minusYears(years: Long): YearMonth = plusYears(-years)

    /**
     * Compares the year first and the month only within one year; an equal month is not before
     * itself.
     */
    fun isBefore(other: YearMonth): Boolean =
        year < other.year || (year == other.year && monthValue < other.monthValue)

    companion object {
        fun of(year: Int, month: Int): YearMonth = YearMonth(year, month)

        fun now(): YearMonth = from(LocalDateTime.now())

        fun from(dateTime: LocalDateTime): YearMonth =
            YearMonth(dateTime.year, dateTime.monthValue)
    }
}
