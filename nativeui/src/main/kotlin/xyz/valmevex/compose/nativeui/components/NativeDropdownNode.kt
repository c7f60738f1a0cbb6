/*
 * Declares a sealed root type, so every implementation must share this module and package.
 */
package xyz.valmevex.compose.nativeui.components

sealed interface NativeDropdownNode
