package xyz.valmevex.compose.nativeui.components

/**
 * Which side of the button the icon is placed on.
 */
enum class NativeButtonIconPlacement {
    Left,
    Right,
}
