/*
 * Draws slider marks: a small ringed dot per mark, and a box that places one label item per mark
 * along the rail. Dot positions come from a pixel translation along the rail plus a fixed 16dp
 * lead, with the dot centred across the rail's thickness. The label box derives each item's
 * translation from the rail length minus the thumb size. Every position is computed from railSize,
 * so a zero size puts every dot at the fixed lead from the rail's start.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Draws one mark as a circle of spec.tickSize filled with the card colour, with a 2dp outline that
 * uses markActive when active and mark otherwise; the offset lambda picks the vertical or
 * horizontal helper once, from the vertical flag.
 */
@Composable
internal fun NativeSliderMarkDot(
    disabled: Boolean,
    active: Boolean,
    spec: NativeSliderSpec,
    vertical: Boolean,
    railSize: IntSize,
    translation: Float,
) {
    val tokens = NativeThemeDefaults.semantic.slider
    val density = LocalDensity.current
    val dotSizePx = with(density) { spec.tickSize.roundToPx() }
    val stroke = 2.dp
    val borderColor = if (active) tokens.markActive else tokens.mark
    val offsetModifier = if (vertical) {
        Modifier.offset {
            verticalDotOffset(
                railSize = railSize,
                dotSizePx = dotSizePx,
                translation = translation,
                density = this
            )
        }
    } else {
        Modifier.offset {
            horizontalDotOffset(
                translation = translation,
                dotSizePx = dotSizePx,
                railSize = railSize,
                density = this
            )
        }
    }
    Box(
        modifier = offsetModifier
            .size(spec.tickSize)
            .background(NativeThemeDefaults.palette.card, CircleShape)
            .border(stroke, borderColor, CircleShape)
    )
}

/**
 * Emits one label item per entry of markValues, in that order; marks.getValue throws if any value
 * in markValues has no key in marks, and a null activeRange marks no item as active.
 */
@Composable
internal fun NativeSliderMarkLabels(
    marks: Map<Float, NativeSliderMark>,
    markValues: List<Float>,
    disabled: Boolean,
    activeRange: ClosedFloatingPointRange<Float>?,
    spec: NativeSliderSpec,
    vertical: Boolean,
    railSize: IntSize,
    min: Float,
    max: Float,
    reverse: Boolean,
) {
    val railLength = if (vertical) railSize.height.toFloat() else railSize.width.toFloat()
    val thumbSizePx = with(LocalDensity.current) { spec.thumbSize.toPx() }
    // The thumb's size is taken off the rail length, so 300px of rail with a 40px thumb leaves
    // 260px of travel; a rail shorter than the thumb gives 0 rather than a negative length.
    val railTravelPx = kotlin.math.max(railLength - thumbSizePx, 0f)
    val hasContent = marks.values.any { it.content != null }
    // Custom mark content needs a wider label column than plain text.
    val labelRailSize = if (hasContent) 100.dp else 40.dp

    val canvasModifier = if (vertical) {
        Modifier
            .fillMaxHeight()
            .width(labelRailSize)
    } else {
        Modifier
            .fillMaxWidth()
            .height(30.dp)
    }

    Box(
        modifier = canvasModifier,
        contentAlignment = Alignment.TopStart
    ) {
        markValues.forEach { mark ->
            val displayFraction = nativeSliderDisplayFraction(mark, min, max, reverse)
            val markState = marks.getValue(mark)
            NativeSliderMarkLabelItem(
                mark = markState,
                value = mark,
                disabled = disabled,
                active = activeRange?.contains(mark) == true,
                vertical = vertical,
                translation = nativeSliderMarkTranslation(
                    displayFraction = displayFraction,
                    railTravelPx = railTravelPx,
                    thumbSizePx = thumbSizePx,
                    vertical = vertical
                )
            )
        }
    }
}

/**
 * Centres the dot across the rail's width, so a 30px-wide rail and a 12px dot give x = 9; y is the
 * translation plus 16dp, so 50px at density 2 gives 50 + 32 = 82.
 */
private fun verticalDotOffset(
    railSize: IntSize,
    dotSizePx: Int,
    translation: Float,
    density: Density,
): IntOffset {
    return IntOffset(
        ((railSize.width - dotSizePx) / 2f).roundToInt(),
        (translation + density.run { 16.dp.roundToPx() }).roundToInt()
    )
}

/**
 * Does the same as the vertical case with the axes swapped: the translation and 16dp lead go on x,
 * and y centres the dot across the rail's height.
 */
private fun horizontalDotOffset(
    translation: Float,
    dotSizePx: Int,
    railSize: IntSize,
    density: Density,
): IntOffset {
    return IntOffset(
        (translation + density.run { 16.dp.roundToPx() }).roundToInt(),
        ((railSize.height - dotSizePx) / 2f).roundToInt()
    )
}
