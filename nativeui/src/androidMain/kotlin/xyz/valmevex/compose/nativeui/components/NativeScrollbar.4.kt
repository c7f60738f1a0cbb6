/*
 * Shows a vertical scrollbar for a lazy list that fades in and out over the theme's fast motion
 * duration and hands the real work to NativeLazyVerticalScrollbarContent. The public entry point
 * resolves the drawn width from the theme when unset and widens the touch width. It then passes
 * every other argument through unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.roundToInt

/**
 * The fallback lambda runs only when the width is unspecified, so theme tokens are read lazily.
 */
private fun Dp.takeOrElse(fallback: () -> Dp): Dp = if (this == Dp.Unspecified) fallback() else this

// Thumb length in pixels: proportional to the visible share of the content, plus a minimum
// visible length, never longer than the rail. Returns the full rail when nothing scrolls.
private fun nativeScrollbarThumbSizePx(
    railSizePx: Int,
    viewportSizePx: Float,
    contentSizePx: Float,
    scrollbarSizePx: Float,
): Int {
    // Content equal to or shorter than the viewport counts as not scrollable.
    if (railSizePx > 0 && !(viewportSizePx <= 0f) && !(contentSizePx <= viewportSizePx)) {
        // Example: rail 100px, viewport 400, content 1000, scrollbar 4 gives 100*400/1000 + 4*1.5
        // = 46px.
        return (railSizePx * viewportSizePx / contentSizePx + scrollbarSizePx * 1.5f)
            .roundToInt()
            .coerceIn(0, railSizePx)
    }
    return railSizePx
}

@Suppress("detekt:LongMethod")
@Composable
fun NativeLazyVerticalScrollbar(
    state: LazyListState,
    modifier: Modifier = Modifier,
    size: Dp = Dp.Unspecified,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarYPlacement.Right,
    visible: Boolean = true,
    itemSize: Dp = Dp.Unspecified,
    estimatedItemSize: Dp = Dp.Unspecified,
    estimatedItemSizeForContentType: (Any?) -> Dp = { Dp.Unspecified },
    itemContentType: (Int) -> Any? = { null },
    liveScrollOnThumbDrag: Boolean = true,
    inverted: Boolean = false,
    onDragActiveChange: (Boolean) -> Unit = {},
) {
    val tokens = NativeThemeDefaults.semantic.scrollbar
    // An unspecified size takes the theme scrollbar width token.
    val resolvedSize = size.takeOrElse { tokens.width }
    // The touch target is never thinner than 12dp, even for thin scrollbars.
    val hitSize = maxOf(resolvedSize, 12.dp)
    val motion = NativeThemeDefaults.motion
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(motion.durationFast)),
        exit = fadeOut(tween(motion.durationFast)),
    ) {
        // The touch width and the drawn width are passed separately, so a thin bar can keep a
        // wider touch area.
        NativeLazyVerticalScrollbarContent(
            hitSize = hitSize,
            yPlacement = yPlacement,
            state = state,
            size = resolvedSize,
            itemSize = itemSize,
            estimatedItemSize = estimatedItemSize,
            estimatedItemSizeForContentType = estimatedItemSizeForContentType,
            itemContentType = itemContentType,
            liveScrollOnThumbDrag = liveScrollOnThumbDrag,
            inverted = inverted,
            onDragActiveChange = onDragActiveChange,
        )
    }
}
