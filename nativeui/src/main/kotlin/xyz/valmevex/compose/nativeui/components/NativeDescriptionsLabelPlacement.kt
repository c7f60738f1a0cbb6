/*
 * Two placement choices, Top or Left, for a descriptions label.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDescriptionsLabelPlacement {
    Top,
    Left,
}
