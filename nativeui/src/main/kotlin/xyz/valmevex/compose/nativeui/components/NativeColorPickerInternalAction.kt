/*
 * Enumerates two more color picker actions, Undo and Redo, kept apart from Confirm and Clear.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeColorPickerInternalAction {
    Undo,
    Redo,
}
