package xyz.valmevex.compose.nativeui.components

internal fun nativeCurrentTimeMillis(): Long = System.currentTimeMillis()

/**
 * Shares the token formatter with the UTC fallback; only the field source differs.
 */
internal fun nativeFormatInstant(
    millis: Long,
    format: String,
    timeZone: String?,
    localeTag: String,
) = nativeFormatDateFields(nativeAndroidDateFields(millis, timeZone), format, localeTag)
