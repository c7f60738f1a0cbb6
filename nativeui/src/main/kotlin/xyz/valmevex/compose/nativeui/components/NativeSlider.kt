/*
 * Maps each NativeSize to fixed slider dimensions, and keeps a private easing curve and a helper
 * that builds oklch color strings from a level within a total.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

private val NativeSliderEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Larger sizes grow the thumb, its inner dot, the gaps and the minimum vertical extent, while
 * tickSize stays 8.dp in every branch.
 */
internal fun nativeSliderSpec(size: NativeSize): NativeSliderSpec = when (size) {
    NativeSize.Tiny -> NativeSliderSpec(
        trackThickness = 3.dp,
        thumbSize = 14.dp,
        thumbInnerSize = 6.dp,
        tooltipGap = 8.dp,
        markGap = 8.dp,
        minVerticalHeight = 180.dp,
        minVerticalWidth = 20.dp,
        tickSize = 8.dp,
    )

    NativeSize.Small -> NativeSliderSpec(
        trackThickness = 4.dp,
        thumbSize = 16.dp,
        thumbInnerSize = 6.dp,
        tooltipGap = 8.dp,
        markGap = 8.dp,
        minVerticalHeight = 190.dp,
        minVerticalWidth = 22.dp,
        tickSize = 8.dp,
    )

    NativeSize.Medium -> NativeSliderSpec(
        trackThickness = 4.dp,
        thumbSize = 18.dp,
        thumbInnerSize = 7.dp,
        tooltipGap = 10.dp,
        markGap = 10.dp,
        minVerticalHeight = 200.dp,
        minVerticalWidth = 24.dp,
        tickSize = 8.dp,
    )

    NativeSize.Large -> NativeSliderSpec(
        trackThickness = 4.dp,
        thumbSize = 22.dp,
        thumbInnerSize = 8.dp,
        tooltipGap = 10.dp,
        markGap = 10.dp,
        minVerticalHeight = 220.dp,
        minVerticalWidth = 28.dp,
        tickSize = 8.dp,
    )
}

/**
 * The level-to-total ratio moves the color from light toward darker, more saturated and rotated
 * hues; level 1 of total 2 gives t 0.5 and "oklch(0.645 0.220 355.0)".
 */
private fun oklchColorString(level: Int, total: Int): String {
    // A total of zero or less yields t 0, giving the starting color "oklch(0.920 0.180 270.0)".
    val t = if (total > 0) level.toFloat() / total else 0f
    val hue = 270f + t * 170f
    val lightness = 0.92f - t * 0.55f
    val chroma = 0.18f + t * 0.08f
    return "oklch(%.3f %.3f %.1f)".format(lightness, chroma, hue)
}
