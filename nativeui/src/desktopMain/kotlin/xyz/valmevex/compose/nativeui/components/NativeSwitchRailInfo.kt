/*
 * Pairs a switch rail's focused and checked flags into one value compared by content.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeSwitchRailInfo(val focused: Boolean, val checked: Boolean)
