/*
 * Two-constant enum, Left and Right, naming a fixed side.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTableFixed {
    Left,
    Right
}
