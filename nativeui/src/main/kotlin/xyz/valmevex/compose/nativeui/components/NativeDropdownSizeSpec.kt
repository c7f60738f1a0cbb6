/*
 * Groups the sizes a dropdown uses for items, icons, panel padding and option prefix and suffix
 * widths. Only textSize is an Int rather than a Dp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeDropdownSizeSpec(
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
