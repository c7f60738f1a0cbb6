/*
 * Wraps a calendar date for the heatmap, passing field reads, day shifts and ordering through to
 * it. Each shift returns a new wrapper and leaves this one unchanged.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Equality and hash use the wrapped date, so equal days match as keys.
 */
class NativeHeatmapDate(
    private val date: NativeCalendarDate,
) {
    val year: Int get() = date.year
    /**
     * Month is 1-based, as the month labels subtract one before indexing.
     */
    val monthValue: Int get() = date.month
    val dayOfMonth: Int get() = date.dayOfMonth

    fun plusDays(days: Long): NativeHeatmapDate = NativeHeatmapDate(date.plusDays(days))

    fun minusDays(days: Long): NativeHeatmapDate = NativeHeatmapDate(date.minusDays(days))

    /**
     * Ordering follows the wrapped date's compareTo, so equal days are neither before nor after
     * each other.
     */
    fun isBefore(other: NativeHeatmapDate): Boolean = date.compareTo(other.date) < 0

    fun isAfter(other: NativeHeatmapDate): Boolean = date.compareTo(other.date) > 0

    internal fun toEpochDay(): Long = date.toEpochDay()

    override fun equals(other: Any?): Boolean = other is NativeHeatmapDate && date == other.date

    override fun hashCode(): Int = date.hashCode()

    /**
     * Zero-padded, e.g. year 987, month 3, day 5 gives 0987-03-05.
     */
    override fun toString(): String =
        "$year".padStart(4, '0') + "-" +
            "$monthValue".padStart(2, '0') + "-" +
            "$dayOfMonth".padStart(2, '0')
}
