/*
 * Two placements, Left and Right; the enum carries no extra data.
 */
package xyz.valmevex.compose.nativeui.components

/** 控制多选树中复选框的位置。 */
enum class NativeTreeCheckboxPlacement {
    Left,
    Right,
}
