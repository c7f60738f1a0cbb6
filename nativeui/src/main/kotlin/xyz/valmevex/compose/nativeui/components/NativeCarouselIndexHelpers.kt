/*
 * Pure index arithmetic for carousels. It counts how many stop positions the pager has and gives
 * previous and next indexes with optional looping. On a looped, unbounded axis it maps a slide
 * index to one of its copies spaced a whole cycle apart, either the nearest copy or the next one
 * in the travel direction. It also folds a visual position back to a slide index. The padding and
 * alignment helpers at the end put the dot strip and the arrow group in opposite corners.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

fun nativeCarouselDisplayTotal(
    total: Int,
    slidesPerView: Float?,
    centeredSlides: Boolean,
    effect: NativeCarouselEffect,
    slides: List<NativeCarouselSlide>,
    direction: NativeCarouselDirection,
    viewportMainPx: Int,
    spacePx: Float,
): Int {
    // No slides means no positions.
    if (total <= 0) return 0
    // Non-Slide effects and centred slides stop once per slide.
    if (effect != NativeCarouselEffect.Slide || centeredSlides) return total
    return if (slidesPerView != null) {
        // ceil(total − perView) + 1, e.g. 5 slides at 2.5 per view → ceil(2.5) + 1 = 4. The max
        // keeps it at 1 when perView exceeds total, e.g. 3 at 4 → 1.
        ceil(max(total - slidesPerView, 0f)).toInt() + 1
    } else {
        // Before the viewport has a size, there is one position per slide.
        if (viewportMainPx <= 0) return total
        // Each slide's main-axis size in pixels, taken from its fraction of the viewport along the
        // carousel direction.
        val mainSizes = slides.map { viewportMainPx.toFloat() * it.mainSizeFraction(direction) }
        nativeCarouselAutoDisplayTotal(
            mainSizes = mainSizes,
            viewport = viewportMainPx.toFloat(),
            spacePx = spacePx,
        )
    }
}

internal fun nativeCarouselPrevIndex(
    index: Int,
    itemCount: Int,
    loop: Boolean,
): Int {
    // -1 means there is no target: an empty list, or index 0 without looping.
    if (itemCount <= 0) return -1
    return when {
        index > 0 -> index - 1
        loop -> itemCount - 1
        else -> -1
    }
}

internal fun nativeCarouselNextIndex(
    index: Int,
    itemCount: Int,
    loop: Boolean,
): Int {
    if (itemCount <= 0) return -1
    return when {
        // Index 4 of 5 gives 0 with looping and -1 without.
        index < itemCount - 1 -> index + 1
        loop -> 0
        else -> -1
    }
}

/**
 * Returns the copy index + k·itemCount closest to visualIndex. Example: index 1, visual 9.2, count
 * 4 gives round(2.05) = 2 and candidates 5, 9, 13, so the result is 9.
 */
private fun nativeCarouselNearestLoopIndex(
    index: Int,
    visualIndex: Float,
    itemCount: Int,
): Float {
    if (itemCount <= 1) return index.toFloat()
    val count = itemCount.toFloat()
    val base = index.toFloat()
    val nearestCycle = ((visualIndex - base) / count).roundToInt()

    return listOf(
        base + (nearestCycle - 1) * count,
        base + nearestCycle * count,
        base + (nearestCycle + 1) * count,
    ).minBy { candidate -> abs(candidate - visualIndex) }
}

// Picks the loop copy of index that lies strictly ahead of visualIndex in the given direction.
internal fun nativeCarouselDirectionalLoopIndex(
    index: Int,
    visualIndex: Float,
    itemCount: Int,
    directionSign: Int,
): Float {
    if (itemCount <= 1) return index.toFloat()
    if (directionSign == 0) return nativeCarouselNearestLoopIndex(index, visualIndex, itemCount)

    val count = itemCount.toFloat()
    val base = index.toFloat()
    val nearestCycle = ((visualIndex - base) / count).roundToInt()
    // Five cycles around the nearest. Forward takes the smallest copy strictly above visualIndex,
    // and backward the largest strictly below. For index 1, visual 9, count 4, forward candidates
    // are −3, 1, 5, 9, 13 → 13, because an exact match is skipped.
    val candidates = (-2..2).map { cycleOffset ->
        base + (nearestCycle + cycleOffset) * count
    }
    return if (directionSign > 0) {
        candidates.filter { it > visualIndex }.minOrNull() ?: candidates.max()
    } else {
        candidates.filter { it < visualIndex }.maxOrNull() ?: candidates.min()
    }
}

internal fun nativeCarouselNormalizedLoopIndex(
    visualIndex: Float,
    itemCount: Int,
): Int {
    if (itemCount <= 0) return 0
    val rounded = visualIndex.roundToInt()
    // Double modulo keeps negatives in range: −1.2 with 4 items rounds to −1, and ((−1 % 4) + 4) %
    // 4 = 3.
    return ((rounded % itemCount) + itemCount) % itemCount
}

/**
 * Like the directional loop index, but compared against whole-page boundaries. Forward accepts a
 * copy at or after floor(displayIndex); backward accepts one at or before ceil(displayIndex).
 * Example: slide 2, displayIndex 2.4, total 5, forward gives candidates −8, −3, 2, 7, 12 → 2, not
 * 7.
 */
internal fun nativeCarouselDirectionalLoopCoordinate(
    slideIndex: Int,
    displayIndex: Float,
    displayTotal: Int,
    directionSign: Float,
): Float {
    // With a single position there are no copies to choose from.
    if (displayTotal <= 1) return slideIndex.toFloat()
    if (directionSign == 0f) {
        return nativeCarouselNearestLoopIndex(slideIndex, displayIndex, displayTotal)
    }

    val total = displayTotal.toFloat()
    val base = slideIndex.toFloat()
    val nearestCycle = ((displayIndex - base) / total).roundToInt()
    val candidates = (-2..2).map { cycleOffset ->
        base + (nearestCycle + cycleOffset) * total
    }
    return if (directionSign > 0f) {
        val boundary = floor(displayIndex)
        candidates.filter { it >= boundary }.minOrNull() ?: candidates.max()
    } else {
        val boundary = ceil(displayIndex)
        candidates.filter { it <= boundary }.maxOrNull() ?: candidates.min()
    }
}

/**
 * With arrows, the dots get 18 dp on two sides, pushing them into the start corner (top-end for
 * Right). Without arrows, only their own edge gets 12 dp.
 */
internal fun dotPadding(
    placement: NativeCarouselDotPlacement,
    hasArrow: Boolean,
): PaddingValues = when (placement) {
    NativeCarouselDotPlacement.Top -> if (hasArrow) {
        PaddingValues(start = 18.dp, top = 18.dp)
    } else {
        PaddingValues(top = 12.dp)
    }
    NativeCarouselDotPlacement.Bottom -> if (hasArrow) {
        PaddingValues(bottom = 18.dp, start = 18.dp)
    } else {
        PaddingValues(bottom = 12.dp)
    }
    NativeCarouselDotPlacement.Left -> if (hasArrow) {
        PaddingValues(top = 18.dp, start = 18.dp)
    } else {
        PaddingValues(start = 12.dp)
    }
    NativeCarouselDotPlacement.Right -> if (hasArrow) {
        PaddingValues(top = 18.dp, end = 18.dp)
    } else {
        PaddingValues(end = 12.dp)
    }
}

/**
 * The arrow corner always lies on the dot edge's end, or on the bottom for side placements.
 */
internal fun arrowAlignment(placement: NativeCarouselDotPlacement): Alignment = when (placement) {
    NativeCarouselDotPlacement.Top -> Alignment.TopEnd
    NativeCarouselDotPlacement.Bottom -> Alignment.BottomEnd
    NativeCarouselDotPlacement.Left -> Alignment.BottomStart
    NativeCarouselDotPlacement.Right -> Alignment.BottomEnd
}

/**
 * A 12 dp inset from the two edges that meet at the arrow corner.
 */
internal fun arrowPadding(placement: NativeCarouselDotPlacement): PaddingValues = when (placement) {
    NativeCarouselDotPlacement.Top -> PaddingValues(top = 12.dp, end = 12.dp)
    NativeCarouselDotPlacement.Bottom -> PaddingValues(bottom = 12.dp, end = 12.dp)
    NativeCarouselDotPlacement.Left -> PaddingValues(start = 12.dp, bottom = 12.dp)
    NativeCarouselDotPlacement.Right -> PaddingValues(bottom = 12.dp, end = 12.dp)
}
