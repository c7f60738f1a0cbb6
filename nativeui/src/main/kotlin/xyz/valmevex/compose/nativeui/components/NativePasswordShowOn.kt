/*
 * Two trigger choices, Click and MouseDown, with no attached data or behaviour.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativePasswordShowOn {
    Click,
    MouseDown,
}
