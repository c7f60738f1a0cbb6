/*
 * Helpers for the Android scrollbar: an averaged item-size estimate for lazy lists, thumb colour
 * chosen from theme tokens, the rule for showing the tracks, and a remembered state that wraps
 * optional vertical and horizontal scroll states.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

private val NativeScrollbarRailInlineInset = 2.dp
private val NativeScrollbarRailEdgeInset = 4.dp

private const val NativeLazyScrollbarDragDispatchIntervalNanos: Long = 72_000_000L
private const val NativeLazyScrollbarContentTypeSampleCount: Int = 64

internal fun nativeLazyScrollbarSampledBaselineItemSize(
    totalItemsCount: Int,
    fallbackItemSizePx: Double?,
    itemContentType: (Int) -> Any?,
    estimatedItemSizeForContentType: (Any?) -> Double?,
): Double? {
    // Negative counts are treated as an empty list, which returns the fallback as it is.
    val itemCount = totalItemsCount.coerceAtLeast(0)
    if (itemCount == 0) return fallbackItemSizePx

    // Samples item indices spread evenly from the first to the last item and averages
    // the finite, positive size estimates found for their content types.
    val sampleCount = minOf(itemCount, NativeLazyScrollbarContentTypeSampleCount)
    var total = 0.0
    var observed = 0
    for (sampleIndex in 0 until sampleCount) {
        val itemIndex =
            if (sampleCount == 1) {
                0
            } else {
                ((itemCount - 1).toLong() * sampleIndex / (sampleCount - 1)).toInt()
            }
        // A type with no estimate uses the fallback; a null fallback is then dropped by the check
        // below.
        val sizePx =
            estimatedItemSizeForContentType(itemContentType(itemIndex))
                ?: fallbackItemSizePx
        if (sizePx?.isFinite() == true && sizePx > 0.0) {
            total += sizePx
            observed += 1
        }
    }
    // If no sample gave a usable size, the fallback is returned, and it may be null.
    return if (observed > 0) total / observed else fallbackItemSizePx
}

@Composable
private fun nativeScrollbarThumbColor(
    inverted: Boolean,
    hovered: Boolean,
): Color {
    val tokens = NativeThemeDefaults.semantic.scrollbar
    return when {
        // An inverted thumb on a light palette uses fixed colours instead of the theme tokens.
        inverted && !NativeThemeDefaults.palette.isDark ->
            if (hovered) Color(0x66FFFFFF) else Color(0x4DFFFFFF)
        hovered -> tokens.colorHover
        else -> tokens.color
    }
}

internal fun nativeScrollbarTracksVisible(
    trigger: NativeScrollbarTrigger,
    hovered: Boolean,
    scrolling: Boolean,
    thumbDragging: Boolean,
): Boolean =
    trigger == NativeScrollbarTrigger.None ||
        hovered ||
        scrolling ||
        thumbDragging

@Composable
public fun rememberNativeScrollbarState(
    verticalScrollState: ScrollState? = rememberScrollState(),
    horizontalScrollState: ScrollState? = rememberScrollState(),
): NativeScrollbarState =
    remember(verticalScrollState, horizontalScrollState) {
        NativeScrollbarState(
            verticalScrollState = verticalScrollState,
            horizontalScrollState = horizontalScrollState,
        )
    }
