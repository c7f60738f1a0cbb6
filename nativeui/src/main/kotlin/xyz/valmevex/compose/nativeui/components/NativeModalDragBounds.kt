/*
 * Public choice between Window and None for limiting drags.
 */
package xyz.valmevex.compose.nativeui.components

/** 拖拽边界。 */
enum class NativeModalDragBounds {
    Window,
    None,
}
