package xyz.valmevex.compose.nativeui.components

import java.util.Calendar
import java.util.TimeZone

/**
 * ### ZH
 * 将 epoch 毫秒转换为 Android 本地日期时间字段。
 * - 输入：timestamp 与可选 time zone。
 * - 输出：NativeDateFields。
 *
 * ### EN
 * Converts epoch milliseconds into Android local date-time fields.
 * - Inputs: timestamp and optional time zone.
 * - Output: NativeDateFields.
 */
internal fun nativeAndroidDateFields(
    millis: Long,
    timeZone: String?,
): NativeDateFields {
    val calendar = Calendar.getInstance(nativeAndroidTimeZone(timeZone))
    calendar.timeInMillis = millis
    // Calendar.MONTH is zero-based, so adding 1 gives months 1 to 12.
    return NativeDateFields(
        year = calendar.get(Calendar.YEAR),
        month = calendar.get(Calendar.MONTH) + 1,
        day = calendar.get(Calendar.DAY_OF_MONTH),
        hour = calendar.get(Calendar.HOUR_OF_DAY),
        minute = calendar.get(Calendar.MINUTE),
        second = calendar.get(Calendar.SECOND),
    )
}

/**
 * ### ZH
 * 把日期时间字段转换为 epoch 毫秒。
 * - 输入：NativeDateFields 与可选 time zone。
 * - 输出：毫秒时间戳。
 *
 * ### EN
 * Converts date-time fields into epoch milliseconds.
 * - Inputs: NativeDateFields and optional time zone.
 * - Output: millisecond timestamp.
 */
internal fun nativeAndroidTimestampFromFields(
    fields: NativeDateFields,
    timeZone: String?,
): Long {
    val calendar = Calendar.getInstance(nativeAndroidTimeZone(timeZone))
    // Clears every field, including milliseconds left over from the current time, so equal fields
    // always give equal timestamps.
    calendar.clear()
    // Each field is clamped on its own, and year is not clamped. The lenient Calendar still rolls
    // an impossible date forward: day 31 in February 2023 becomes 3 March.
    calendar.set(
        fields.year,
        fields.month.coerceIn(1, 12) - 1,
        fields.day.coerceIn(1, 31),
        fields.hour.coerceIn(0, 23),
        fields.minute.coerceIn(0, 59),
        fields.second.coerceIn(0, 59),
    )
    return calendar.timeInMillis
}

internal fun nativeAndroidSystemTimeZoneId(): String = TimeZone.getDefault().id

private fun nativeAndroidTimeZone(id: String?): TimeZone =
    if (id.isNullOrBlank()) {
        TimeZone.getDefault()
    } else {
        val parsed = TimeZone.getTimeZone(id)
        val isExplicitGmt = id.equals("GMT", ignoreCase = true) ||
            id.equals("UTC", ignoreCase = true) ||
            id.startsWith("GMT+", ignoreCase = true) ||
            id.startsWith("GMT-", ignoreCase = true)
        // getTimeZone returns GMT for an unknown ID. GMT is kept only when the ID explicitly asked
        // for GMT or UTC. Otherwise an unknown ID falls back to the device zone.
        if (parsed.id == "GMT" && !isExplicitGmt) TimeZone.getDefault() else parsed
    }
