/*
 * Plain red, green and blue components, with alpha defaulting to fully opaque.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeColorPickerPlatformColor(
    val red: Int,
    val green: Int,
    val blue: Int,
    val alpha: Float = 1f,
)
