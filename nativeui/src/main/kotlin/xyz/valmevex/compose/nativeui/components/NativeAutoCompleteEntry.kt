/*
 * Because this interface is sealed, every implementing type must lie in this module and package,
 * so a when over entries can be exhaustive.
 */
package xyz.valmevex.compose.nativeui.components

sealed interface NativeAutoCompleteEntry
