/*
 * Names the two placements for number-input step buttons: Right or Both.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeInputNumberButtonPlacement {
    Right,
    Both,
}
