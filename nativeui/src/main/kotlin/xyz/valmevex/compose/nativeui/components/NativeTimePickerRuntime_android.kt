/*
 * Performs the time picker conversions on Android, reading and writing date fields in a named time
 * zone, or in the default zone when the zone is null, through the Android date helpers. Formatting
 * and parsing text reuse the UTC fallback pattern functions, so only the timestamp steps depend on
 * the zone.
 */
package xyz.valmevex.compose.nativeui.components

internal fun nativeTimePickerCurrentValue(): NativeTimeValue {
    val date = nativeAndroidDateFields(nativeCurrentTimeMillis(), timeZone = null)
    return NativeTimeValue(date.hour, date.minute, date.second)
}

internal fun nativeTimePickerFormatTimeValue(
    value: NativeTimeValue?,
    format: String,
    localeTag: String,
): String? = nativeTimePickerFormatTimeValueFallback(value, format, localeTag)

internal fun nativeTimePickerParseTimeValue(
    text: String,
    format: String,
    localeTag: String,
): NativeTimeValue? = nativeTimePickerParseTimeValueFallback(text, format, localeTag)

internal fun nativeTimePickerValueFromTimestamp(
    timestamp: Long?,
    timeZone: String?,
): NativeTimeValue? {
    if (timestamp == null) return null
    val date = nativeAndroidDateFields(timestamp, timeZone)
    return NativeTimeValue(date.hour, date.minute, date.second)
}

internal fun nativeTimePickerTimestampFromValue(
    value: NativeTimeValue?,
    timeZone: String?,
    current: Long?,
): Long? {
    if (value == null) return null
    // Takes the date of current, or of now, in the given zone, replaces its hour, minute and
    // second, and converts the fields back to a timestamp in that same zone.
    val base = nativeAndroidDateFields(current ?: nativeCurrentTimeMillis(), timeZone)
    return nativeAndroidTimestampFromFields(
        base.copy(
            hour = value.hour,
            minute = value.minute,
            second = value.second,
        ),
        timeZone,
    )
}

internal fun nativeTimePickerFormatTimestamp(
    timestamp: Long?,
    format: String,
    timeZone: String?,
    localeTag: String,
): String? {
    // The time fields are read in the given zone before formatting, so one timestamp can show
    // different times in different zones.
    val value = nativeTimePickerValueFromTimestamp(timestamp, timeZone) ?: return null
    return nativeTimePickerFormatTimeValue(value, format, localeTag)
}

internal fun nativeTimePickerParseTimestamp(
    text: String?,
    format: String,
    timeZone: String?,
    current: Long?,
    localeTag: String,
): Long? {
    // Null or unparseable text gives a null value and therefore a null timestamp.
    val value = text?.let { nativeTimePickerParseTimeValue(it, format, localeTag) }
    return nativeTimePickerTimestampFromValue(value, timeZone, current)
}
