/*
 * Names the three positioning modes for a float button: Relative, Absolute and Fixed.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeFloatButtonPosition {
    Relative, Absolute, Fixed
}
