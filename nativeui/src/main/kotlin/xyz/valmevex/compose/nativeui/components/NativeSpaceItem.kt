/*
 * Pairs an index with an integer width and height, and data class equality compares all three.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeSpaceItem(val index: Int, val width: Int, val height: Int)
