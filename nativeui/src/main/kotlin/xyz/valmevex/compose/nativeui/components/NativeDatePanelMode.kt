/*
 * Selects which view the date panel displays, including a quick-jump view.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeDatePanelMode {
    Date,
    Month,
    Year,
    Quarter,
    QuickJump,
}
