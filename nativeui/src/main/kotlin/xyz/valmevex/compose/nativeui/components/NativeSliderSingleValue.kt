/*
 * Slider value variant wrapping exactly one float.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeSliderSingleValue(
    val value: Float,
) : NativeSliderValue
