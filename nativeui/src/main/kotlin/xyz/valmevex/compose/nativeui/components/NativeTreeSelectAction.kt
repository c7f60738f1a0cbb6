/*
 * The two kinds of select event: Select and Unselect.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTreeSelectAction {
    Select,
    Unselect,
}
