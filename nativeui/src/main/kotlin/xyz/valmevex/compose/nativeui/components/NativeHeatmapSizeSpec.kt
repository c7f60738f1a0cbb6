/*
 * Immutable bundle of heatmap dimensions; as a data class, specs with equal fields compare equal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal data class NativeHeatmapSizeSpec(
    val rectSize: Dp,
    val borderRadius: Dp,
    val xGap: Dp,
    val yGap: Dp,
    val fontSize: TextUnit,
)
