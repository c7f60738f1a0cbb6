package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Vertical scrollbar that follows a [ScrollState] and fades in and out with the theme's fast motion.
 *
 * @param state      The [ScrollState] to observe.
 * @param modifier   Optional [Modifier] applied to the [AnimatedVisibility] wrapper.
 * @param size       Thumb width. Falls back to the theme's scrollbar width when unspecified.
 * @param yPlacement Controls which edge the scrollbar hugs.
 * @param visible    When `false` the scrollbar is always hidden; it is also hidden when there is nothing to scroll.
 * @param inverted   When `true` the scroll progress is mirrored.
 */
@Composable
fun NativeScrollStateVerticalScrollbar(
    state: ScrollState,
    modifier: Modifier = Modifier,
    size: Dp = Dp.Unspecified,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarYPlacement.Right,
    visible: Boolean = true,
    inverted: Boolean = false,
) {
    val scrollbar = NativeThemeDefaults.semantic.scrollbar
    val resolvedSize = size.takeOrElse { scrollbar.width }
    // The touch area is never narrower than 12dp, even for a thinner thumb.
    val interactionSize = maxOf(resolvedSize, 12.dp)
    val motion = NativeThemeDefaults.motion
    // This holds 0 until the first layout, so the first frame draws a zero-length thumb.
    var containerHeight by remember { mutableStateOf(0) }
    AnimatedVisibility(
        visible = visible && state.maxValue > 0,
        modifier = modifier.onSizeChanged { containerHeight = it.height },
        enter = fadeIn(animationSpec = tween(motion.durationFast)),
        exit = fadeOut(animationSpec = tween(motion.durationFast)),
    ) {
        val density = LocalDensity.current
        // The scrollbar's own measured height is used as the viewport, so it must be laid out as
        // tall as the scrolled area for the thumb size to match.
        val viewport = containerHeight.toFloat()
        val content = viewport + state.maxValue
        // The thumb's share of the track equals the visible share of the content. For example, a
        // 400px viewport with maxValue 600 gives content 1000, a fraction of 0.4 and a 160px
        // thumb. The guard covers the first frame, before a size is measured.
        val thumbFraction = if (content > 0f) (viewport / content).coerceIn(0f, 1f) else 1f
        // This content stays composed while the fade-out runs, when maxValue may already be 0. The
        // guard keeps the division from producing NaN then.
        val scrollFraction = if (state.maxValue > 0) state.value.toFloat() / state.maxValue else 0f
        // When inverted, scroll position 0 puts the thumb at the far end of the track.
        val progress = if (inverted) 1f - scrollFraction else scrollFraction
        val thumbLength = with(density) { (viewport * thumbFraction).toDp() }
        // The thumb moves only over the track left beside it. With a 160px thumb in 400px, it
        // travels 240px, so at value 300 of 600 the offset is 120px.
        val thumbOffset = with(density) { ((viewport - viewport * thumbFraction) * progress).toDp() }
        Box(
            modifier = Modifier.fillMaxHeight().width(interactionSize),
            contentAlignment = if (yPlacement == NativeScrollbarYPlacement.Right) Alignment.TopEnd else Alignment.TopStart,
        ) {
            Box(
                Modifier
                    .offset(y = thumbOffset)
                    .width(resolvedSize)
                    .height(thumbLength)
                    .background(NativeThemeDefaults.semantic.scrollbar.thumbColor, CircleShape)
            )
        }
    }
}

/**
 * Horizontal scrollbar that follows a [ScrollState] and fades in and out with the theme's fast motion.
 *
 * @param state    The [ScrollState] to observe.
 * @param modifier Optional [Modifier] applied to the [AnimatedVisibility] wrapper.
 * @param size     Thumb height. Falls back to the theme's scrollbar height when unspecified.
 * @param visible  When `false` the scrollbar is always hidden; it is also hidden when there is nothing to scroll.
 * @param inverted When `true` the scroll progress is mirrored.
 */
@Composable
fun NativeScrollStateHorizontalScrollbar(
    state: ScrollState,
    modifier: Modifier = Modifier,
    size: Dp = Dp.Unspecified,
    visible: Boolean = true,
    inverted: Boolean = false,
) {
    val scrollbar = NativeThemeDefaults.semantic.scrollbar
    val resolvedSize = size.takeOrElse { scrollbar.height }
    val motion = NativeThemeDefaults.motion
    var containerWidth by remember { mutableStateOf(0) }
    AnimatedVisibility(
        visible = visible && state.maxValue > 0,
        modifier = modifier.onSizeChanged { containerWidth = it.width },
        enter = fadeIn(animationSpec = tween(motion.durationFast)),
        exit = fadeOut(animationSpec = tween(motion.durationFast)),
    ) {
        val density = LocalDensity.current
        val viewport = containerWidth.toFloat()
        val content = viewport + state.maxValue
        // The same proportions as the vertical bar apply, measured along the width.
        val thumbFraction = if (content > 0f) (viewport / content).coerceIn(0f, 1f) else 1f
        val scrollFraction = if (state.maxValue > 0) state.value.toFloat() / state.maxValue else 0f
        val progress = if (inverted) 1f - scrollFraction else scrollFraction
        val thumbLength = with(density) { (viewport * thumbFraction).toDp() }
        val thumbOffset = with(density) { ((viewport - viewport * thumbFraction) * progress).toDp() }
        // Unlike the vertical bar, this track gets no minimum touch size; its height is the thumb
        // height.
        Box(modifier = Modifier.fillMaxWidth().height(resolvedSize)) {
            Box(
                Modifier
                    .offset(x = thumbOffset)
                    .width(thumbLength)
                    .height(resolvedSize)
                    .background(NativeThemeDefaults.semantic.scrollbar.thumbColor, CircleShape)
            )
        }
    }
}
