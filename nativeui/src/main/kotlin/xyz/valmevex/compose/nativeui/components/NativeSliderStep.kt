/*
 * A slider step is either a Fixed float value or the single Mark object.
 */
package xyz.valmevex.compose.nativeui.components

sealed interface NativeSliderStep {
    data class Fixed(val value: Float) : NativeSliderStep

    data object Mark : NativeSliderStep
}
