/*
 * Enumerates the two public color picker actions: Confirm and Clear.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeColorPickerAction {
    Confirm,
    Clear,
}
