/*
 * Lists the three positions a divider title can take.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeDividerTitlePlacement {
    Left,
    Center,
    Right,
}
