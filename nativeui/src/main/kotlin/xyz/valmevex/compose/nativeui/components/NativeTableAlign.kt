/*
 * Horizontal alignment choices for table cell content: left, center or right.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeTableAlign {
    Left,
    Center,
    Right
}
