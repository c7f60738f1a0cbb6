package xyz.valmevex.compose.nativeui.components

/**
 * Civil date-time fields of an instant: month 1..12, day of month, and the 24-hour clock.
 */
internal data class NativeDateFields(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
)
