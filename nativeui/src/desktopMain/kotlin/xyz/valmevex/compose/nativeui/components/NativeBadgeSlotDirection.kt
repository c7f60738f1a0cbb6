/*
 * Names three slot directions, Up, Down and Still, visible only inside this file.
 */
package xyz.valmevex.compose.nativeui.components

private enum class NativeBadgeSlotDirection { Up, Down, Still }
