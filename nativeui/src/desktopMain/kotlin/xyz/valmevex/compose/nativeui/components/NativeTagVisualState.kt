/*
 * Lists the four interaction states a tag can be drawn in.
 */
package xyz.valmevex.compose.nativeui.components

private enum class NativeTagVisualState {
    Rest,
    Hover,
    Pressed,
    Disabled,
}
