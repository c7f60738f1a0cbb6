/*
 * Lists two label placements, named for a left side or top.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeFormLabelPlacement {
    Left,
    Top,
}
