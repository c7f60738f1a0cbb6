/*
 * Groups the slider's dimensions for track, thumb, tooltip and mark gaps, ticks, and minimum
 * vertical height and width.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeSliderSpec(
    val trackThickness: Dp,
    val thumbSize: Dp,
    val thumbInnerSize: Dp,
    val tooltipGap: Dp,
    val markGap: Dp,
    val minVerticalHeight: Dp,
    val minVerticalWidth: Dp,
    val tickSize: Dp,
)
