/*
 * Offers two back-top positions, Relative or Fixed.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeBackTopPosition {
    Relative,
    Fixed,
}
