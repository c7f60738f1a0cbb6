/*
 * Groups an anchor title's top offset, height and width in Dp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeAnchorTitleMetrics(
    val top: Dp,
    val height: Dp,
    val width: Dp,
)
