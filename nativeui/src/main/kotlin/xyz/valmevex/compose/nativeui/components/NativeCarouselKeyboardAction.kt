/*
 * Names four carousel keyboard actions: none, select, previous and next.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeCarouselKeyboardAction {
    None,
    Select,
    Previous,
    Next,
}
