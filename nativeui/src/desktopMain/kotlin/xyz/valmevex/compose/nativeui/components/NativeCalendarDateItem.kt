package xyz.valmevex.compose.nativeui.components

import java.time.LocalDate

/**
 * 日历日期数据
 */
public data class NativeCalendarDateItem(
    val date: LocalDate,
    val timestamp: Long,
    val inCurrentMonth: Boolean,
    val current: Boolean,
)
