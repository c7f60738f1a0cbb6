/*
 * Holds a tag's sizes: height, font size, close control size and close icon size.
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
