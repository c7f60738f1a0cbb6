package xyz.valmevex.compose.nativeui.components

/**
 * Names which end of a date range, start or end, a value belongs to.
 */
enum class NativeDateRangePosition {
    Start,
    End,
}
