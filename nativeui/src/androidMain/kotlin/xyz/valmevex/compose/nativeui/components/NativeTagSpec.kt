/*
 * Groups a tag's sizes: its height, font size, close button size and close icon size.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

private data class NativeTagSpec(
    val height: Dp,
    val fontSize: TextUnit,
    val closeSize: Dp,
    val closeIconSize: Dp,
)
