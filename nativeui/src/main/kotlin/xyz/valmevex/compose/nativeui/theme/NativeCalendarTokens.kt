/*
 * Groups the colors, sizes and text settings for a calendar into one value, and the @Immutable
 * mark tells Compose that no field changes after construction.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * The data class equals compares every field, so two token sets with the same values are equal;
 * titleFontWeight is a plain Int, not a Compose FontWeight.
 */
@Immutable
data class NativeCalendarTokens(
    val textColor: Color,
    val titleTextColor: Color,
    val dayTextColor: Color,
    val borderColor: Color,
    val borderRadius: Dp,
    val titleFontSize: TextUnit,
    val titleFontWeight: Int,
    val fontSize: TextUnit,
    val lineHeight: TextUnit,
    val dateColorCurrent: Color,
    val dateTextColorCurrent: Color,
    val cellColor: Color,
    val cellColorHover: Color,
    val barColor: Color,
    val height: Dp,
    val headerPaddingBottom: Dp,
    val cellPadding: Dp,
    val selectedBarHeight: Dp,
)
