/*
 * Four select popup placements, each combining bottom or top with start or end.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeSelectPlacement {
    BottomStart,
    BottomEnd,
    TopStart,
    TopEnd,
}
