/*
 * Holds the sizes one dropdown variant uses: item height, text and icon size, panel padding, and
 * widths for option prefixes and suffixes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

private data class NativeDropdownSizeSpec(
    val itemMinHeight: Dp,
    val textSize: Int,
    val iconSize: Dp,
    val panelPaddingHorizontal: Dp,
    val panelPaddingVertical: Dp,
    val optionPrefixWidth: Dp,
    val optionIconPrefixWidth: Dp,
    val optionSuffixWidth: Dp,
    val optionIconSuffixWidth: Dp,
)
