package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * A calendar date made of year, month, and day-of-month, with no
 * reference to a timezone or time-of-day.
 *
 * Ordering and day arithmetic go through the epoch-day number ([toEpochDay]).
 *
 * @property year        Calendar year.
 * @property month       Month number.
 * @property dayOfMonth  Day within the month.
 */
@Immutable
data class NativeCalendarDate(
    val year: Int,
    val month: Int,
    val dayOfMonth: Int,
) : Comparable<NativeCalendarDate> {

    /** Day of the week of this date. */
    val dayOfWeek: Int get() = nativeDayOfWeekFromEpochDay(toEpochDay())

    /**
     * Ordering goes by epoch day, while equals still compares the three fields of the data class.
     */
    override fun compareTo(other: NativeCalendarDate): Int =
        toEpochDay().compareTo(other.toEpochDay())

    /** The date [days] days after this one (`days` may be negative). */
    fun plusDays(days: Long): NativeCalendarDate =
        nativeCalendarDateFromEpochDay(toEpochDay() + days)

    /** The date [days] days before this one. */
    fun minusDays(days: Long): NativeCalendarDate = plusDays(-days)

    /** Epoch-day number of this date, for cheap ordering and arithmetic. */
    fun toEpochDay(): Long = nativeCalendarEpochDay(year, month, dayOfMonth)
}
