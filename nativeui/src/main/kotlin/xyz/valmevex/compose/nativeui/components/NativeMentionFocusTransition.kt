/*
 * Three focus change kinds: no change, gaining focus, or losing focus.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeMentionFocusTransition {
    None,
    Focus,
    Blur,
}
