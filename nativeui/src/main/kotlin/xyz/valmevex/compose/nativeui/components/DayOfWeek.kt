/*
 * ISO-numbered weekdays, with wrap-around day arithmetic.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class DayOfWeek(val isoValue: Int) {
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    SUNDAY(7);

    operator fun plus(days: Long): DayOfWeek {
        val sourceIndex = isoValue - 1L
        // MONDAY plus 9 gives index 9, which wraps to 2, so WEDNESDAY.
        return of(nativeCalendarFloorMod(sourceIndex + days, 7L).toInt() + 1)
    }

    companion object {
        /**
         * Out-of-range values clamp, so 0 yields MONDAY.
         */
        fun of(value: Int): DayOfWeek = entries[value.coerceIn(1, 7) - 1]
    }
}
