/*
 * Public option naming two affix placement modes, Fixed or Absolute.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeAffixPosition {
    Fixed,
    Absolute,
}
