/*
 * Slider value variant holding a start and an end float; nothing here requires start to be at most
 * end.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeSliderRangeValue(
    val start: Float,
    val end: Float,
) : NativeSliderValue
