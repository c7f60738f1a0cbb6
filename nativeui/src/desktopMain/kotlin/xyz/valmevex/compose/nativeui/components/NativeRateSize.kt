package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * The size variant. Pass [Custom] to choose an exact dp size.
 */
sealed interface NativeRateSize {
    data object Small : NativeRateSize

    data object Medium : NativeRateSize

    data object Large : NativeRateSize

    /** Any item dimension. */
    data class Custom(val size: Dp) : NativeRateSize
}
