package xyz.valmevex.compose.nativeui.components

/**
 * A proleptic Gregorian date: year, month 1..12 and day of month.
 */
internal data class NativeCivilDate(
    val year: Int,
    val month: Int,
    val day: Int,
)
