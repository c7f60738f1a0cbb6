/*
 * Declares two trigger choices, Hover and None, with no behaviour defined here.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeScrollbarTrigger {
    Hover,
    None,
}
