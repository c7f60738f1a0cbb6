package xyz.valmevex.compose.nativeui.components

/**
 * Picker modes: single and range forms of each unit, plus week, which has no range form.
 */
enum class NativeDatePickerType {
    Date,
    Datetime,
    Daterange,
    Datetimerange,
    Month,
    Monthrange,
    Year,
    Yearrange,
    Quarter,
    Quarterrange,
    Week,
}
