/*
 * Named scroll targets a NativeLogController can request instead of a numeric top offset.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeLogScrollPosition {
    Top, Bottom
}
