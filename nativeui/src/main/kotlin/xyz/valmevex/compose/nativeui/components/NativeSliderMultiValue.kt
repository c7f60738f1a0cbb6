/*
 * Slider value variant that carries a list of floats of any length.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeSliderMultiValue(
    val values: List<Float>,
) : NativeSliderValue
