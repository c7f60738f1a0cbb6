/*
 * Vertical counterpart of the tab track, holding top offset and height.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTabVerticalTrack(
    val top: Float,
    val height: Float
)
