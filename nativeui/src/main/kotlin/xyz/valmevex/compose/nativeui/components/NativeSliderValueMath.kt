/*
 * Reshapes slider values, snaps candidates to a fixed step or to marks, and converts between
 * pointer positions, display fractions and pixel offsets. Normalizing unpacks any value into a
 * float list, sanitizes each item with no direction, then packs the list back through
 * nativeSliderListToValue. Sanitizing clamps to min..max, then picks the nearest mark or step; a
 * non-null direction keeps only candidates strictly on that side of the current value. Position
 * helpers subtract the thumb size from the rail length so the thumb stays inside the rail, and
 * vertical rails put the low end at the bottom.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
internal fun NativeSliderMarkContent(
    mark: NativeSliderMark,
    value: Float,
    color: Color,
) {
    // Custom content wins over a label, a blank label counts as none, and otherwise the text comes
    // from the value.
    when {
        mark.content != null -> mark.content.invoke()
        !mark.label.isNullOrBlank() -> Text(
            text = mark.label,
            color = color,
            fontSize = 12.sp,
            softWrap = false,
            maxLines = 1,
        )
        else -> Text(
            text = nativeSliderDefaultLabel(value),
            color = color,
            fontSize = 12.sp,
            softWrap = false,
            maxLines = 1,
        )
    }
}

internal fun nativeSliderNormalizeValue(
    value: NativeSliderValue?,
    range: Boolean,
    min: Float,
    max: Float,
    step: NativeSliderStep,
    markValues: List<Float>,
): NativeSliderValue {
    // In range mode a single value becomes both ends; in single mode only the first or start value
    // is kept. A null value or an empty list falls back to min.
    val values = when {
        range && value is NativeSliderMultiValue -> value.values
        range && value is NativeSliderRangeValue -> listOf(value.start, value.end)
        range && value is NativeSliderSingleValue -> listOf(value.value, value.value)
        !range && value is NativeSliderMultiValue -> listOf(value.values.firstOrNull() ?: min)
        !range && value is NativeSliderRangeValue -> listOf(value.start)
        value is NativeSliderSingleValue -> listOf(value.value)
        else -> listOf(min)
    }.ifEmpty { listOf(min) }.map { item ->
        nativeSliderSanitizeValue(
            candidate = item,
            current = item,
            direction = null,
            min = min,
            max = max,
            step = step,
            markValues = markValues,
        )
    }
    return nativeSliderListToValue(values, range)
}

/**
 * Unlike normalizing, this does no clamping or snapping and falls back to 0f rather than min.
 */
internal fun nativeSliderValueToList(value: NativeSliderValue?, range: Boolean): List<Float> =
    when {
        range && value is NativeSliderMultiValue -> value.values
        range && value is NativeSliderRangeValue -> listOf(value.start, value.end)
        range && value is NativeSliderSingleValue -> listOf(value.value, value.value)
        value is NativeSliderMultiValue -> listOf(value.values.firstOrNull() ?: 0f)
        value is NativeSliderSingleValue -> listOf(value.value)
        value is NativeSliderRangeValue -> listOf(value.start)
        else -> listOf(0f)
    }

internal fun nativeSliderListToValue(
    values: List<Float>,
    range: Boolean,
): NativeSliderValue =
    when {
        // More than two values stay a multi value; one value gives a range with equal ends, and an
        // empty list gives 0..0.
        range && values.size > 2 -> NativeSliderMultiValue(values)
        range -> NativeSliderRangeValue(
            start = values.getOrElse(0) { 0f },
            end = values.getOrElse(1) { values.getOrElse(0) { 0f } },
        )
        else -> NativeSliderSingleValue(values.getOrElse(0) { 0f })
    }

internal fun nativeSliderSanitizeValue(
    candidate: Float,
    current: Float,
    direction: Int?,
    min: Float,
    max: Float,
    step: NativeSliderStep,
    markValues: List<Float>,
): Float {
    val normalizedCandidate = candidate.coerceIn(min, max)
    return when (step) {
        NativeSliderStep.Mark -> {
            // The current value is also a candidate, so with no marks the value stays where it
            // was.
            nativeSliderClosestMark(current, normalizedCandidate, direction, markValues)
                ?: current.coerceIn(min, max)
        }
        is NativeSliderStep.Fixed -> {
            val stepValue = step.value
            // A step of zero or less ignores the candidate and keeps the current value, clamped.
            if (stepValue <= 0f) {
                return current.coerceIn(min, max)
            }
            val digits = nativeSliderPrecision(stepValue)
            if (direction != null) {
                // Keyboard-style move: pick the neighbouring step (or mark) in the given direction.
                val raw = nativeSliderRound((current - min) / stepValue, digits)
                val base = floor(raw).toInt()
                val down = if (raw > base) base else base - 1
                val up = if (raw < base) base else base + 1
                val fixedCandidates = listOf(
                    nativeSliderRound(min + down * stepValue, digits),
                    nativeSliderRound(min + up * stepValue, digits),
                )
                // Marks compete with the two step neighbours, so a directional move can stop on a
                // mark that lies between steps.
                nativeSliderClosestCandidate(
                    target = current,
                    candidates = fixedCandidates + markValues,
                    direction = direction,
                    min = min,
                    max = max,
                ) ?: current.coerceIn(min, max)
            } else {
                // The candidate is rounded to the nearest step; with min 0, step 0.25 and
                // candidate 0.6, 2.4 rounds to 2, giving 0.5.
                val snapped = nativeSliderRound(
                    value = (min + (((normalizedCandidate - min) / stepValue).roundToInt() * stepValue))
                        .coerceIn(min, max),
                    precision = digits,
                )
                // Marks still win when they are closer: a mark at 0.62 beats the snapped 0.5 for
                // candidate 0.6.
                nativeSliderClosestCandidate(
                    target = normalizedCandidate,
                    candidates = markValues + snapped,
                    direction = null,
                    min = min,
                    max = max,
                ) ?: snapped
            }
        }
    }
}

private fun nativeSliderClosestMark(
    current: Float,
    candidate: Float,
    direction: Int?,
    markValues: List<Float>,
): Float? {
    // Infinite bounds mean candidates are not clamped here.
    return nativeSliderClosestCandidate(
        target = candidate,
        candidates = markValues + current,
        direction = direction,
        min = Float.NEGATIVE_INFINITY,
        max = Float.POSITIVE_INFINITY,
    ) ?: current
}

private fun nativeSliderClosestCandidate(
    target: Float,
    candidates: List<Float>,
    direction: Int?,
    min: Float,
    max: Float,
): Float? {
    // Clamping comes before distinct, so values clamped onto the same bound collapse into one. The
    // filter keeps candidates strictly past the target in direction's sign, and ties go to the
    // earlier list entry.
    return candidates
        .map { it.coerceIn(min, max) }
        .distinct()
        .filter { direction == null || (it - target) * direction > 0f }
        .minByOrNull { kotlin.math.abs(it - target) }
}

internal fun nativeSliderDisplayFraction(
    value: Float,
    min: Float,
    max: Float,
    reverse: Boolean,
): Float {
    // A near-zero span would divide by almost nothing, so it maps to the start.
    if (kotlin.math.abs(max - min) < 0.0001f) return 0f
    val logical = ((value - min) / (max - min)).coerceIn(0f, 1f)
    return if (reverse) 1f - logical else logical
}

private fun nativeSliderPositionToDisplayFraction(
    primary: Float,
    railLength: Float,
    vertical: Boolean,
    thumbSizePx: Float,
): Float {
    val railTravel = max(railLength - thumbSizePx, 0f)
    if (railTravel <= 0f) return 0f
    // Primary is the pointer's coordinate along the axis, measured to the thumb centre; with rail
    // 200 and thumb 20, travel is 180 and primary 100 gives 90/180 = 0.5.
    val normalized = ((primary - (thumbSizePx / 2f)) / railTravel).coerceIn(0f, 1f)
    return if (vertical) 1f - normalized else normalized
}

internal fun nativeSliderPositionToValue(
    primary: Float,
    railLength: Float,
    vertical: Boolean,
    reverse: Boolean,
    min: Float,
    max: Float,
    thumbSizePx: Float,
): Float {
    val displayFraction = nativeSliderPositionToDisplayFraction(primary, railLength, vertical, thumbSizePx)
    // This undoes the flip that nativeSliderDisplayFraction applies for reverse.
    val logical = if (reverse) 1f - displayFraction else displayFraction
    return min + logical * (max - min)
}

internal fun nativeSliderThumbTranslation(
    displayFraction: Float,
    railTravelPx: Float,
    thumbSizePx: Float,
    vertical: Boolean,
): Float {
    if (railTravelPx <= 0f) return 0f
    // Vertical offsets are measured from the top, so fraction 1 sits at offset 0.
    return if (vertical) {
        (1f - displayFraction) * railTravelPx
    } else {
        displayFraction * railTravelPx
    }
}

/**
 * Adding half the thumb gives the thumb centre, so marks line up with the middle of the thumb.
 */
internal fun nativeSliderMarkTranslation(
    displayFraction: Float,
    railTravelPx: Float,
    thumbSizePx: Float,
    vertical: Boolean,
): Float = nativeSliderThumbTranslation(displayFraction, railTravelPx, thumbSizePx, vertical) + (thumbSizePx / 2f)

// The active handle is moved to the end so it is drawn on top.
private fun nativeSliderHandleDrawOrder(count: Int, activeIndex: Int): List<Int> {
    val order = (0 until count).toMutableList()
    // An index outside 0 until count, such as -1, leaves the order unchanged.
    if (order.contains(activeIndex)) {
        order.remove(activeIndex)
        order.add(activeIndex)
    }
    return order
}

/**
 * A single-thumb slider shows the tooltip whenever showTooltip is set; hovering a thumb, or
 * dragging the active one, shows it even when showTooltip is false.
 */
internal fun nativeSliderShouldShowTooltip(
    index: Int,
    range: Boolean,
    showTooltip: Boolean,
    hoverIndex: Int,
    activeIndex: Int,
    dragging: Boolean,
): Boolean = (!range && showTooltip) || hoverIndex == index || (dragging && activeIndex == index)
