/*
 * Offers two positioning options for the public layout API: Static and Absolute.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeLayoutPosition {
    Static,
    Absolute
}
