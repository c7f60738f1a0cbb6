/*
 * Holds one heading's font size, top and bottom margins, and prefix and bar widths as a single
 * value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal data class NativeTypographyHeadingSpec(
    val fontSize: TextUnit,
    val marginTop: Dp,
    val marginBottom: Dp,
    val prefixWidth: Dp,
    val barWidth: Dp,
)
