/*
 * Bundles the dimensions one heatmap size uses: cell size, corner radius, gaps and label font
 * size.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal data class NativeHeatmapSizeSpec(
    val rectSize: Dp,         // 小方块大小
    val borderRadius: Dp,     // 圆角半径
    val xGap: Dp,             // 列间距
    val yGap: Dp,             // 行间距
    val fontSize: TextUnit,   // 字体大小
)
