/*
 * Enumerates the time picker's actions: Clear, Now and Confirm.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTimePickerAction {
    Clear,
    Now,
    Confirm,
}
