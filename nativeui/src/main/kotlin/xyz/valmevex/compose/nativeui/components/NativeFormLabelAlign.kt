/*
 * Lists the three horizontal alignments a form label can take.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeFormLabelAlign {
    Left,
    Center,
    Right,
}
