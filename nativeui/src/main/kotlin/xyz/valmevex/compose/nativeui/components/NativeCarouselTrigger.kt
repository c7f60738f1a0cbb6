/*
 * Enumerates two carousel trigger kinds, Click and Hover, with no attached data.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeCarouselTrigger {
    Click,
    Hover
}
