package xyz.valmevex.compose.nativeui.components

/**
 * Predicates marking hours, minutes or seconds as disabled; the defaults disable nothing, and the
 * outer units may be null.
 */
data class NativeDatePickerDisabledTime(
    val isHourDisabled: (hour: Int) -> Boolean = { false },
    val isMinuteDisabled: (minute: Int, hour: Int?) -> Boolean = { _, _ -> false },
    val isSecondDisabled: (second: Int, minute: Int?, hour: Int?) -> Boolean = { _, _, _ -> false },
)
