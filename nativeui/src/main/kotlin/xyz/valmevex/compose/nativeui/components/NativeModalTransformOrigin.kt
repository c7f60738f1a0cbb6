/*
 * Where a modal's transform originates: the mouse position or the center.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeModalTransformOrigin {
    Mouse,
    Center,
}
