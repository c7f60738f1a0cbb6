/*
 * Gives the two directions, up or down, for moving an object-mode entry.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 对象模式条目的移动方向。
 */
enum class NativeDynamicInputMove {
    Up,
    Down,
}
