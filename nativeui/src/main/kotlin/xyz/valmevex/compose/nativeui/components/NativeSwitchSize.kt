/*
 * Lists the three switch sizes, declared from smallest to largest.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeSwitchSize {
    Small,
    Medium,
    Large,
}
