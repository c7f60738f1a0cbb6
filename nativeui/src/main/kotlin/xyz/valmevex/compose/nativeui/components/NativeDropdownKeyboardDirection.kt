/*
 * The four arrow directions that NativeDropdownKeyboardTree.move handles.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeDropdownKeyboardDirection {
    Up,
    Down,
    Left,
    Right,
}
