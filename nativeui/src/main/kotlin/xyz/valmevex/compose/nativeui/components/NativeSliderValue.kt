/*
 * Declares a sealed interface with no members, so every implementation must share this package and
 * module.
 */
package xyz.valmevex.compose.nativeui.components

sealed interface NativeSliderValue {
}
