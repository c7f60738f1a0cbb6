/*
 * Names which edge, top or bottom, a scroll request aligns to.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTreeScrollPosition {
    Top,
    Bottom,
}
