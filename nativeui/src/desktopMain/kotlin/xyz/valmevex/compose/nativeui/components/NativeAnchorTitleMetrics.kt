/*
 * Groups an anchor title's top, height and width in Dp; being private, it is visible only in this
 * file.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

private data class NativeAnchorTitleMetrics(
	val top: Dp,
	val height: Dp,
	val width: Dp,
)
