/*
 * Three alignment choices, left, center or right, for a descriptions label.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDescriptionsLabelAlign {
    Left,
    Center,
    Right,
}
