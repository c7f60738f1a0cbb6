/*
 * Enum with three constants, Custom, All and None, and no logic.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTableSelectionAction {
    Custom, All, None
}
