/*
 * Enumerates the two split directions, horizontal and vertical.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeSplitDirection {
    Horizontal,
    Vertical,
}
