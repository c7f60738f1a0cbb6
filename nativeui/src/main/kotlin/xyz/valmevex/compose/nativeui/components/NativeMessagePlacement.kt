/*
 * Where a message appears: top or bottom, each left, centred or right.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 消息出现位置。
 */
enum class NativeMessagePlacement {
    Top,
    TopLeft,
    TopRight,
    Bottom,
    BottomLeft,
    BottomRight,
}
