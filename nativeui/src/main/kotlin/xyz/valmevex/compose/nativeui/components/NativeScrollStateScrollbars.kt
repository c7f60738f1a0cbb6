/*
 * Shows a scrollbar for a ScrollState that fades in and out over the theme's fast duration, and
 * only while visible is true and the state can scroll. Each public composable measures its
 * container through onSizeChanged into a remembered MutableState. It hands that holder, the
 * resolved thickness and the inverted flag to an inner content composable.
 * calculateNativeScrollbarMetrics and resolveNativeScrollbarTapTarget are pure helpers: one
 * computes the thumb's size and position, the other maps a tap on the track to a scroll value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlin.comparisons.maxOf
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * For the vertical bar, an unspecified size takes the theme's scrollbar width, and the touch width
 * is kept apart from the drawn width.
 */
@Composable
public fun NativeScrollStateVerticalScrollbar(
    state: ScrollState,
    modifier: Modifier = Modifier,
    size: Dp = Dp.Unspecified,
    yPlacement: NativeScrollbarYPlacement? = NativeScrollbarYPlacement.Right,
    visible: Boolean = true,
    inverted: Boolean = false,
) {
    val scrollbarTokens = NativeThemeDefaults.semantic.scrollbar
    val resolvedWidth = size.takeOrElse { scrollbarTokens.width }
    // The touch area stays at least 12dp wide even for thin bars.
    val hitWidth = maxOf(resolvedWidth, NativeScrollbarDefaults.HitArea)
    val motion = NativeThemeDefaults.motion
    // Starts at 0 until the first measure and holds the height of the AnimatedVisibility
    // container. The inner composable receives the state holder itself rather than a value.
    val containerHeight = remember { mutableStateOf(0) }
    // maxValue is 0 when the content fits, so the bar hides when there is nothing to scroll.
    val shouldShow = visible && state.maxValue > 0

    AnimatedVisibility(
        visible = shouldShow,
        modifier = modifier.onSizeChanged { containerHeight.value = it.height },
        enter = fadeIn(animationSpec = tween(durationMillis = motion.durationFast)),
        exit = fadeOut(animationSpec = tween(durationMillis = motion.durationFast)),
    ) {
        // A null placement behaves like the default Right.
        val effectiveYPlacement = yPlacement ?: NativeScrollbarYPlacement.Right
        NativeScrollStateVerticalScrollbar(
            hitSize = hitWidth,
            yPlacement = effectiveYPlacement,
            state = state,
            resolvedSize = resolvedWidth,
            inverted = inverted,
            containerHeight = containerHeight,
        )
    }
}

@Composable
public fun NativeScrollStateHorizontalScrollbar(
    state: ScrollState,
    modifier: Modifier = Modifier,
    size: Dp = Dp.Unspecified,
    visible: Boolean = true,
    inverted: Boolean = false,
) {
    val scrollbarTokens = NativeThemeDefaults.semantic.scrollbar
    // Unlike the vertical bar, no separate hit area is computed, and the theme's scrollbar height
    // is the fallback thickness.
    val resolvedHeight = size.takeOrElse { scrollbarTokens.height }
    val motion = NativeThemeDefaults.motion
    val containerWidth = remember { mutableStateOf(0) }
    val shouldShow = visible && state.maxValue > 0

    AnimatedVisibility(
        visible = shouldShow,
        modifier = modifier.onSizeChanged { containerWidth.value = it.width },
        enter = fadeIn(animationSpec = tween(durationMillis = motion.durationFast)),
        exit = fadeOut(animationSpec = tween(durationMillis = motion.durationFast)),
    ) {
        NativeScrollStateHorizontalScrollbarContent(
            resolvedSize = resolvedHeight,
            state = state,
            inverted = inverted,
            containerWidthState = containerWidth,
        )
    }
}

public data class NativeScrollbarMetrics(
    val thumbSize: Float,
    val thumbTopOffset: Float,
    val thumbRatio: Float,
)

public fun calculateNativeScrollbarMetrics(
    scrollValue: Float,
    maxValue: Float,
    containerSize: Float,
    minThumbSize: Float,
    inverted: Boolean,
): NativeScrollbarMetrics {
    return if (maxValue > 0f && containerSize > 0f) {
        // containerSize is treated as the viewport, so the content length is containerSize +
        // maxValue. Example: container 200, max 600, scroll 150 and min thumb 20 give ratio 0.25,
        // thumb 50 and travel 150. The offset is 37.5, or 112.5 when inverted.
        val ratio = containerSize / (containerSize + maxValue)
        val thumbSize = (containerSize * ratio).coerceAtLeast(minThumbSize)
        val scrollRatio = scrollValue / maxValue
        // If minThumbSize exceeds the container, travel is negative and the clamp pins the offset
        // at 0.
        val thumbTravel = containerSize - thumbSize
        val thumbTopOffset = if (inverted) {
            ((1f - scrollRatio) * thumbTravel).coerceIn(0f, thumbTravel.coerceAtLeast(0f))
        } else {
            (scrollRatio * thumbTravel).coerceIn(0f, thumbTravel.coerceAtLeast(0f))
        }
        // thumbRatio stays the raw ratio even when thumbSize was raised to minThumbSize.
        NativeScrollbarMetrics(
            thumbSize = thumbSize,
            thumbTopOffset = thumbTopOffset,
            thumbRatio = ratio,
        )
    } else {
        // With no scroll range or no measured size, the thumb spans the whole container.
        NativeScrollbarMetrics(
            thumbSize = containerSize,
            thumbTopOffset = 0f,
            thumbRatio = 1f,
        )
    }
}

public fun resolveNativeScrollbarTapTarget(
    tapOffset: Float,
    containerSize: Float,
    maxScroll: Float,
    thumbRatio: Float,
    inverted: Boolean,
): Int {
    // The tap is taken as the desired thumb centre: half a thumb is removed from each end of the
    // track, and the rest maps linearly onto 0..maxScroll. Example: container 200 and ratio 0.25
    // give a half of 25. A tap at 100 then gives (100 - 25) / 150 = 0.5, which is 300 for
    // maxScroll 600. A tap at 10 clamps to 0.
    val thumbHalf = containerSize * thumbRatio / 2f
    val scrollRatio = ((tapOffset - thumbHalf) / (containerSize - 2f * thumbHalf)).coerceIn(0f, 1f)
    return if (inverted) {
        ((1f - scrollRatio) * maxScroll).roundToInt()
    } else {
        (scrollRatio * maxScroll).roundToInt()
    }
}
