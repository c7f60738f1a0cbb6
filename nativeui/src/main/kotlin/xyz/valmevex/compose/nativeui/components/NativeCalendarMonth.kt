/*
 * Immutable year and month value that moves by whole-month offsets. It counts months in one number
 * and splits it back with floor division and modulo, so negative offsets wrap across years
 * correctly.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
internal data class NativeCalendarMonth(
    val year: Int,
    val monthValue: Int,
) {
    fun atDay(day: Int): NativeCalendarDate {
        return NativeCalendarDate(year = year, month = monthValue, dayOfMonth = day)
    }

    fun plusMonths(months: Long): NativeCalendarMonth {
        // Months counted from year zero; e.g. 2024-01 minus 1 gives 24287, floorDiv 12 = 2023 and
        // floorMod 12 = 11, so 2023-12.
        val total = year * 12L + (monthValue - 1L) + months
        val nextYear = nativeCalendarFloorDiv(total, 12L).toInt()
        val nextMonth = nativeCalendarFloorMod(total, 12L).toInt() + 1
        return NativeCalendarMonth(year = nextYear, monthValue = nextMonth)
    }

    fun minusMonths(months: Long): NativeCalendarMonth = plusMonths(-months)

    companion object {
        fun from(date: NativeCalendarDate): NativeCalendarMonth {
            return NativeCalendarMonth(year = date.year, monthValue = date.month)
        }
    }
}
