/*
 * Groups a tab item's sizing into one private value: item height, font size, horizontal padding
 * and corner radius.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

private data class NativeTabsMetrics(
    val itemHeight: Dp,
    val fontSize: TextUnit,
    val horizontalPadding: Dp,
    val radius: Dp,
)
