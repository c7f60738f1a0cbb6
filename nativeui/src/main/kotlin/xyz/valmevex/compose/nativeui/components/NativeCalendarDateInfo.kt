package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * 日期单元格的轻量信息。
 *
 * @param year 年份
 * @param month 月份
 * @param date 日期（日）
 */
@Immutable
data class NativeCalendarDateInfo(
    val year: Int,
    val month: Int,
    val date: Int
)
