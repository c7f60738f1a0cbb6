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
import androidx.compose.ui.unit.dp
import kotlin.comparisons.maxOf
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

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
    val hitWidth = maxOf(resolvedWidth, 12.dp)
    val motion = NativeThemeDefaults.motion
    var containerHeight by remember { mutableStateOf(0) }
    // The bar fades out when the content fits and maxValue is 0.
    val shouldShow = visible && state.maxValue > 0

    AnimatedVisibility(
        visible = shouldShow,
        modifier = modifier.onSizeChanged { containerHeight = it.height },
        enter = fadeIn(animationSpec = tween(durationMillis = motion.durationFast)),
        exit = fadeOut(animationSpec = tween(durationMillis = motion.durationFast)),
    ) {
        // A null placement falls back to the right edge.
        val effectiveYPlacement = yPlacement ?: NativeScrollbarYPlacement.Right
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(hitWidth),
        ) {
            NativeVerticalScrollbar(
                modifier = Modifier
                    .align(
                        when (effectiveYPlacement) {
                            NativeScrollbarYPlacement.Left -> Alignment.CenterStart
                            NativeScrollbarYPlacement.Right -> Alignment.CenterEnd
                        },
                    )
                    .then(
                        if (containerHeight > 0) {
                            Modifier.heightIn(max = with(LocalDensity.current) { containerHeight.toDp() })
                        } else {
                            Modifier
                        },
                    ),
                scrollState = state,
                width = resolvedWidth,
                inverted = inverted,
            )
        }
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
    val resolvedHeight = size.takeOrElse { scrollbarTokens.height }
    val motion = NativeThemeDefaults.motion
    var containerWidth by remember { mutableStateOf(0) }
    // The bar fades out when the content fits and maxValue is 0.
    val shouldShow = visible && state.maxValue > 0

    AnimatedVisibility(
        visible = shouldShow,
        modifier = modifier.onSizeChanged { containerWidth = it.width },
        enter = fadeIn(animationSpec = tween(durationMillis = motion.durationFast)),
        exit = fadeOut(animationSpec = tween(durationMillis = motion.durationFast)),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(resolvedHeight),
        ) {
            NativeHorizontalScrollbar(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .then(
                        if (containerWidth > 0) {
                            Modifier.widthIn(max = with(LocalDensity.current) { containerWidth.toDp() })
                        } else {
                            Modifier
                        },
                    ),
                scrollState = state,
                height = resolvedHeight,
                inverted = inverted,
            )
        }
    }
}

@Composable
private fun NativeVerticalScrollbar(
    scrollState: ScrollState,
    width: Dp,
    inverted: Boolean,
    modifier: Modifier = Modifier,
) {
    val reduceMotion = LocalNativeReduceMotion.current
    val scope = rememberCoroutineScope()
    val config = rememberNativeScrollbarConfig()
    val scrollbarColors = NativeThemeDefaults.semantic.scrollbar

    var containerHeight by remember { mutableStateOf(0) }

    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(width)
            .onSizeChanged { containerHeight = it.height }
            .pointerInput(scrollState, containerHeight, inverted, reduceMotion) {
                detectTapGestures { offset ->
                    if (containerHeight > 0 && scrollState.maxValue > 0) {
                        // Only thumbRatio from these metrics is needed to map the tap to a scroll
                        // value.
                        val metrics = calculateNativeScrollbarMetrics(
                            scrollValue = scrollState.value.toFloat(),
                            maxValue = scrollState.maxValue.toFloat(),
                            containerSize = containerHeight.toFloat(),
                            minThumbSize = config.minThumbSize.toPx(),
                            inverted = inverted,
                        )
                        val targetValue = resolveNativeScrollbarTapTarget(
                            tapOffset = offset.y,
                            containerSize = containerHeight.toFloat(),
                            maxScroll = scrollState.maxValue.toFloat(),
                            thumbRatio = metrics.thumbRatio,
                            inverted = inverted,
                        )
                        // With reduced motion the content jumps straight to the target instead of
                        // animating.
                        if (reduceMotion) {
                            scope.launch { scrollState.scrollTo(targetValue) }
                        } else {
                            scope.launch { scrollState.animateScrollTo(targetValue) }
                        }
                    }
                }
            },
        contentAlignment = Alignment.CenterEnd,
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // This is recomputed on each draw from the drawn height, so the thumb follows
            // scrollState.value.
            val metrics = calculateNativeScrollbarMetrics(
                scrollValue = scrollState.value.toFloat(),
                maxValue = scrollState.maxValue.toFloat(),
                containerSize = size.height,
                minThumbSize = config.minThumbSize.toPx(),
                inverted = inverted,
            )

            val trackWidth = config.trackThickness.toPx()
            val thumbWidth = config.thumbThickness.toPx()

            // Track and thumb are centred across the bar's thickness, with fully rounded ends.
            drawRoundRect(
                color = scrollbarColors.track,
                topLeft = Offset((size.width - trackWidth) / 2f, 0f),
                size = Size(trackWidth, size.height),
                cornerRadius = CornerRadius(trackWidth / 2f),
            )

            drawRoundRect(
                color = scrollbarColors.thumb,
                topLeft = Offset((size.width - thumbWidth) / 2f, metrics.thumbTopOffset),
                size = Size(thumbWidth, metrics.thumbSize),
                cornerRadius = CornerRadius(thumbWidth / 2f),
            )
        }
    }
}

@Composable
private fun NativeHorizontalScrollbar(
    scrollState: ScrollState,
    height: Dp,
    inverted: Boolean,
    modifier: Modifier = Modifier,
) {
    val reduceMotion = LocalNativeReduceMotion.current
    val scope = rememberCoroutineScope()
    val config = rememberNativeScrollbarConfig()
    val scrollbarColors = NativeThemeDefaults.semantic.scrollbar

    var containerWidth by remember { mutableStateOf(0) }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .onSizeChanged { containerWidth = it.width }
            .pointerInput(scrollState, containerWidth, inverted, reduceMotion) {
                detectTapGestures { offset ->
                    if (containerWidth > 0 && scrollState.maxValue > 0) {
                        val metrics = calculateNativeScrollbarMetrics(
                            scrollValue = scrollState.value.toFloat(),
                            maxValue = scrollState.maxValue.toFloat(),
                            containerSize = containerWidth.toFloat(),
                            minThumbSize = config.minThumbSize.toPx(),
                            inverted = inverted,
                        )
                        val targetValue = resolveNativeScrollbarTapTarget(
                            tapOffset = offset.x,
                            containerSize = containerWidth.toFloat(),
                            maxScroll = scrollState.maxValue.toFloat(),
                            thumbRatio = metrics.thumbRatio,
                            inverted = inverted,
                        )
                        // With reduced motion the content jumps straight to the target instead of
                        // animating.
                        if (reduceMotion) {
                            scope.launch { scrollState.scrollTo(targetValue) }
                        } else {
                            scope.launch { scrollState.animateScrollTo(targetValue) }
                        }
                    }
                }
            },
        contentAlignment = Alignment.BottomStart,
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val metrics = calculateNativeScrollbarMetrics(
                scrollValue = scrollState.value.toFloat(),
                maxValue = scrollState.maxValue.toFloat(),
                containerSize = size.width,
                minThumbSize = config.minThumbSize.toPx(),
                inverted = inverted,
            )

            val trackHeight = config.trackThickness.toPx()
            val thumbHeight = config.thumbThickness.toPx()

            drawRoundRect(
                color = scrollbarColors.track,
                topLeft = Offset(0f, (size.height - trackHeight) / 2f),
                size = Size(size.width, trackHeight),
                cornerRadius = CornerRadius(trackHeight / 2f),
            )

            drawRoundRect(
                color = scrollbarColors.thumb,
                topLeft = Offset(metrics.thumbTopOffset, (size.height - thumbHeight) / 2f),
                size = Size(metrics.thumbSize, thumbHeight),
                cornerRadius = CornerRadius(thumbHeight / 2f),
            )
        }
    }
}

/**
 * thumbRatio is the raw visible share before the minimum size is applied, so it can differ from
 * thumbSize / containerSize.
 */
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
    /**
     * With no scrollable range or no measured size, the thumb fills the whole track and ratio 1
     * marks it as covering all content.
     */
    return if (maxValue > 0f && containerSize > 0f) {
        // The visible share of the total content. For example, container 400 and maxValue 600 give
        // 400 / 1000 = 0.4.
        val ratio = containerSize / (containerSize + maxValue)
        // The thumb never shrinks below minThumbSize. In the example it is 400 * 0.4 = 160, so the
        // raised minimum is reached only for long content.
        val thumbSize = (containerSize * ratio).coerceAtLeast(minThumbSize)
        val scrollRatio = scrollValue / maxValue
        // If minThumbSize is larger than the container, travel goes negative. The
        // coerceAtLeast(0f) below keeps the upper bound of coerceIn from dropping under 0, which
        // would throw.
        val thumbTravel = containerSize - thumbSize
        // In the example, scrollValue 300 gives scrollRatio 0.5 and an offset of 0.5 * 240 = 120.
        // Inverted mirrors the position, so 0 scroll puts the thumb at the far end.
        val thumbTopOffset = if (inverted) {
            ((1f - scrollRatio) * thumbTravel).coerceIn(0f, thumbTravel.coerceAtLeast(0f))
        } else {
            (scrollRatio * thumbTravel).coerceIn(0f, thumbTravel.coerceAtLeast(0f))
        }
        NativeScrollbarMetrics(
            thumbSize = thumbSize,
            thumbTopOffset = thumbTopOffset,
            thumbRatio = ratio,
        )
    } else {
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
    // The thumb size comes from thumbRatio, not from the enlarged minimum-size thumb. The tap
    // centres that thumb under the pointer.
    val thumbHalf = containerSize * thumbRatio / 2f
    // Taps within half a thumb of either end clamp to 0 or 1. For example, container 400 and ratio
    // 0.4 give thumbHalf 80 and a span of 240, so a tap at 200 maps to 0.5, which is 300 of a 600
    // max.
    val scrollRatio = ((tapOffset - thumbHalf) / (containerSize - 2f * thumbHalf)).coerceIn(0f, 1f)
    val target = if (inverted) {
        ((1f - scrollRatio) * maxScroll).roundToInt()
    } else {
        (scrollRatio * maxScroll).roundToInt()
    }
    return target
}

private data class NativeScrollbarConfig(
    val trackThickness: Dp,
    val thumbThickness: Dp,
    val minThumbSize: Dp,
)

@Composable
private fun rememberNativeScrollbarConfig(): NativeScrollbarConfig {
    val geometry = NativeThemeDefaults.semantic.scrollbar.geometry
    /**
     * The config is rebuilt only when the theme geometry changes.
     */
    return remember(geometry) {
        NativeScrollbarConfig(
            trackThickness = geometry.trackThickness,
            thumbThickness = geometry.thumbThickness,
            minThumbSize = geometry.minThumbSize,
        )
    }
}
