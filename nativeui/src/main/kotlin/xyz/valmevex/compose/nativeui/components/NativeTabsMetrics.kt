package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Tab item width, height, paddings, gap, text size, icon size and corner radius for one size.
 */
internal data class NativeTabsMetrics(
    val itemWidth: Dp,
    val itemHeight: Dp,
    val paddingHorizontal: Dp,
    val paddingVertical: Dp,
    val gap: Dp,
    val fontSize: TextUnit,
    val iconSize: Dp,
    val radius: Dp,
)
