/*
 * Groups a list of items with one integer width and height, and equality compares the list element
 * by element.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeSpaceLine(val items: List<NativeSpaceItem>, val width: Int, val height: Int)
