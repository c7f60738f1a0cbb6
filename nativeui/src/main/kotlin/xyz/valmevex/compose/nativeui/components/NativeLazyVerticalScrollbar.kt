/*
 * Draws a vertical scrollbar for a lazy list that fades in and out with the visible flag. The
 * public composable takes its width from the theme's scrollbar sizes when no size is given, widens
 * the touch area to at least the hit area, and passes everything to an overload that takes the
 * slop first. A pure helper turns rail, viewport, content and scrollbar sizes into a thumb length
 * in pixels.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Returns this size, or the fallback when it is unspecified.
internal fun Dp.takeOrElse(fallback: () -> Dp): Dp =
    if (this == Dp.Unspecified) fallback() else this

internal fun nativeScrollbarThumbSizePx(
    railSizePx: Int,
    viewportSizePx: Float,
    contentSizePx: Float,
    scrollbarSizePx: Float,
): Int {
    // When the rail or viewport is non-positive or the content fits, the thumb fills the whole
    // rail.
    if (railSizePx <= 0 || viewportSizePx <= 0f || contentSizePx <= viewportSizePx) {
        return railSizePx
    }

    // Proportional thumb plus one and a half scrollbar widths, kept within the rail.
    val proportionalThumbSize = railSizePx * viewportSizePx / contentSizePx
    val thumbSize = proportionalThumbSize + scrollbarSizePx * 1.5f
    // For example, rail 400, viewport 500, content 2000 and scrollbar 8 give 100 + 12 = 112;
    // coerceIn caps the result at the rail length.
    return thumbSize.roundToInt().coerceIn(0, railSizePx)
}

@Composable
public fun NativeLazyVerticalScrollbar(
    state: LazyListState,
    modifier: Modifier = Modifier,
    size: Dp = Dp.Unspecified,
    yPlacement: NativeScrollbarYPlacement? = NativeScrollbarYPlacement.Right,
    visible: Boolean = true,
    itemSize: Dp = Dp.Unspecified,
    estimatedItemSize: Dp = Dp.Unspecified,
    estimatedItemSizeForContentType: (Any?) -> Dp = { Dp.Unspecified },
    itemContentType: (Int) -> Any? = { Unit },
    liveScrollOnThumbDrag: Boolean = true,
    inverted: Boolean = false,
    onDragActiveChange: (Boolean) -> Unit = {},
) {
    val sizes = NativeThemeDefaults.semantic.scrollbar
    val resolvedWidth = size.takeOrElse { sizes.width }
    // The touch area is the larger of the drawn width and the hit area, so a thin bar can still be
    // grabbed.
    val interactionSlop = maxOf(resolvedWidth, NativeScrollbarDefaults.HitArea)
    val motion = NativeThemeDefaults.motion
    // Both fades start from or end at alpha 0 and use the theme's fast duration.
    val enter = fadeIn(tween(motion.durationFast), 0f)
    val exit = fadeOut(tween(motion.durationFast), 0f)
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = enter,
        exit = exit,
    ) {
        // A null placement falls back to Right here, so it acts like the default.
        NativeLazyVerticalScrollbar(
            interactionSlop,
            yPlacement ?: NativeScrollbarYPlacement.Right,
            state,
            resolvedWidth,
            itemSize,
            estimatedItemSize,
            estimatedItemSizeForContentType,
            itemContentType,
            liveScrollOnThumbDrag,
            inverted,
            onDragActiveChange,
        )
    }
}
