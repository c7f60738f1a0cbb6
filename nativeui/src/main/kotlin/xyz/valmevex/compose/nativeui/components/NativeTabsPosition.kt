/*
 * Side where the tab bar sits: top, bottom, left or right.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTabsPosition {
    Top,
    Bottom,
    Left,
    Right
}
