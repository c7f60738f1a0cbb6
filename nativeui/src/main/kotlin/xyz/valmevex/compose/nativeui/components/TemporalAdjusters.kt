/*
 * Builds date functions that move a date back to the start of its week.
 */
package xyz.valmevex.compose.nativeui.components

internal object TemporalAdjusters {
    fun previousOrSame(firstDay: DayOfWeek): (LocalDate) -> LocalDate = { date ->
        LocalDate.fromCalendarDate(nativeDatePickerStartOfWeekDate(date.toCalendarDate(), firstDay.isoValue))
    }
}
