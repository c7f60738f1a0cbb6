/*
 * Pairs a calendar date with its timestamp and two flags, inCurrentMonth and current.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeCalendarDateItem(
    val date: NativeCalendarDate,
    val timestamp: Long,
    val inCurrentMonth: Boolean,
    val current: Boolean,
)
