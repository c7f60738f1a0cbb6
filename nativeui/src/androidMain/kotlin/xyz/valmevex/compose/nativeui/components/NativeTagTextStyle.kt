/*
 * Holds a tag's text appearance as one private value: its colour, font size and font weight.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

private data class NativeTagTextStyle(
    val color: Color,
    val fontSize: TextUnit,
    val fontWeight: FontWeight,
)
