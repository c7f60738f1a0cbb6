/*
 * Horizontal offset and width, as floats, of one tab track.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTabTrack(
    val left: Float,
    val width: Float
)
