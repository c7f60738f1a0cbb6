/*
 * Two scroll targets for a virtual list: its top or bottom.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeVirtualListScrollPosition {
    Top,
    Bottom,
}
