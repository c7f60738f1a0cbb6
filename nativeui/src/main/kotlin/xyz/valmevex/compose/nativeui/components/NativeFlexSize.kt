/*
 * Describes a size as one of three fixed presets, a single Dp value, or separate horizontal and
 * vertical Dp values.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

sealed interface NativeFlexSize {
    data object Small : NativeFlexSize
    data object Medium : NativeFlexSize
    data object Large : NativeFlexSize
    data class Number(val value: Dp) : NativeFlexSize
    data class Pair(val horizontal: Dp, val vertical: Dp) : NativeFlexSize
}
