package xyz.valmevex.compose.nativeui.components

/**
 * Menu rendering mode.
 */
enum class NativeMenuMode {
    Vertical,
    Horizontal,
}
