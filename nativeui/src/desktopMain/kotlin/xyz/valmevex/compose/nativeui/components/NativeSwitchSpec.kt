/*
 * Holds switch dimensions: track, knob, pressed knob width and inset, plus an integer text size.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

private data class NativeSwitchSpec(
    val width: Dp,
    val height: Dp,
    val knobSize: Dp,
    val knobPressedWidth: Dp,
    val inset: Dp,
    val textSizeSp: Int,
)
