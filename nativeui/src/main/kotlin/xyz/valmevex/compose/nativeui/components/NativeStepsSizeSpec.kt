/*
 * Groups the header font size with the indicator's index font size, overall size and icon size
 * into one internal value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal data class NativeStepsSizeSpec(
    val headerFontSize: TextUnit,
    val indicatorIndexFontSize: TextUnit,
    val indicatorSize: Dp,
    val indicatorIconSize: Dp,
)
