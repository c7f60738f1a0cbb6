/*
 * Width and height pair in whole units, compared by value as a data class.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeImageSvgSize(
    val width: Int,
    val height: Int,
)
