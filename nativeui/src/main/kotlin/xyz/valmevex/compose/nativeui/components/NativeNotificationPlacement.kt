/*
 * Public set of six placement options: top and bottom, each centred, left or right.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeNotificationPlacement {
    Top,
    TopLeft,
    TopRight,
    Bottom,
    BottomLeft,
    BottomRight,
}
