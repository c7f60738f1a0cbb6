/*
 * Positions carousel slides along the main axis and converts between slide indices and pixel
 * translations. placeSlideEffect either puts every slide at a wrapped virtual position around the
 * fractional display index (loop mode) or lines slides up from a cursor shifted by an interpolated
 * translation. That translation comes from nativeCarouselSlideTranslates, and
 * nativeCarouselLastViewTranslate takes over at the final stop when autoSlides is set.
 * nativeCarouselAutoDisplayTotal counts how many stops that final view leaves.
 * nativeCarouselDragDestination rebuilds the same translate list to pick the stop closest to where
 * a drag was released.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.Placeable
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

internal fun Placeable.PlacementScope.placeSlideEffect(
    placeables: List<Placeable>,
    index: Int,
    displayIndex: Float,
    displayTotal: Int,
    horizontal: Boolean,
    centeredSlides: Boolean,
    spacePx: Int,
    dragOffsetPx: Float,
    loop: Boolean,
    autoSlides: Boolean,
    loopDirection: Float,
    width: Int,
    height: Int,
) {
    if (loop && placeables.size > 1) {
        // In loop mode every slide is placed by its virtual position around the current display index.
        val mainUnit = (if (horizontal) placeables.first().width else placeables.first().height) + spacePx
        // Every slide steps by the first slide's main size plus spacing, so mainUnit 310,
        // virtualIndex 3 and displayIndex 2.5 give relative 0.5 and an offset of 155 before the
        // drag offset is added.
        placeables.forEachIndexed { slideIndex, placeable ->
            val virtualIndex = nativeCarouselDirectionalLoopCoordinate(
                slideIndex,
                displayIndex,
                placeables.size,
                loopDirection,
            )
            val relative = virtualIndex - displayIndex
            val mainOffset = (relative * mainUnit + dragOffsetPx).roundToInt()
            // The cross offset centers the slide only when centeredSlides is set; otherwise slides
            // sit at the start of the cross axis.
            val crossOffset = if (centeredSlides) {
                if (horizontal) (height - placeable.height) / 2
                else (width - placeable.width) / 2
            } else {
                0
            }
            if (horizontal) placeable.placeRelative(mainOffset, crossOffset)
            else placeable.placeRelative(crossOffset, mainOffset)
        }
        return
    }
    val translate = nativeCarouselTranslateForDisplayIndex(
        placeables = placeables,
        displayIndex = displayIndex,
        displayTotal = displayTotal,
        horizontal = horizontal,
        centeredSlides = centeredSlides,
        autoSlides = autoSlides,
        spacePx = spacePx,
        width = width,
        height = height,
    )
    // The first slide starts at minus the interpolated translate plus the drag offset, and the
    // cursor advances by each slide's own size plus spacing, so slides of unequal size stack
    // without gaps.
    var cursor = (-translate + dragOffsetPx).roundToInt()
    placeables.forEach { placeable ->
        val crossOffset = if (centeredSlides) {
            if (horizontal) (height - placeable.height) / 2
            else (width - placeable.width) / 2
        } else {
            0
        }
        if (horizontal) {
            placeable.placeRelative(cursor, crossOffset)
            cursor += placeable.width + spacePx
        } else {
            placeable.placeRelative(crossOffset, cursor)
            cursor += placeable.height + spacePx
        }
    }
}

private fun nativeCarouselTranslateForDisplayIndex(
    placeables: List<Placeable>,
    displayIndex: Float,
    displayTotal: Int,
    horizontal: Boolean,
    centeredSlides: Boolean,
    autoSlides: Boolean,
    spacePx: Int,
    width: Int,
    height: Int,
): Float {
    if (placeables.isEmpty() || displayTotal <= 0) return 0f
    val maxIndex = (displayTotal - 1).coerceAtLeast(0)
    // Clamping pins out-of-range display indices to the first or last stop, and the fraction
    // blends neighbouring translates: index 1.25 between translates 300 and 600 gives 375. A whole
    // index makes lower and upper equal, with fraction 0.
    val clampedIndex = displayIndex.coerceIn(0f, maxIndex.toFloat())
    val lowerIndex = floor(clampedIndex).toInt().coerceIn(0, maxIndex)
    val upperIndex = ceil(clampedIndex).toInt().coerceIn(0, maxIndex)
    val fraction = clampedIndex - lowerIndex
    val lowerTranslate = nativeCarouselTranslateAt(
        index = lowerIndex,
        placeables = placeables,
        displayTotal = displayTotal,
        horizontal = horizontal,
        centeredSlides = centeredSlides,
        autoSlides = autoSlides,
        spacePx = spacePx,
        width = width,
        height = height,
    )
    val upperTranslate = nativeCarouselTranslateAt(
        index = upperIndex,
        placeables = placeables,
        displayTotal = displayTotal,
        horizontal = horizontal,
        centeredSlides = centeredSlides,
        autoSlides = autoSlides,
        spacePx = spacePx,
        width = width,
        height = height,
    )
    return lowerTranslate + (upperTranslate - lowerTranslate) * fraction
}

private fun nativeCarouselTranslateAt(
    index: Int,
    placeables: List<Placeable>,
    displayTotal: Int,
    horizontal: Boolean,
    centeredSlides: Boolean,
    autoSlides: Boolean,
    spacePx: Int,
    width: Int,
    height: Int,
): Float {
    // The translate list is rebuilt from the placeables on every call, which happens twice per
    // placement through the interpolating caller.
    val translates = nativeCarouselSlideTranslates(
        mainSizes = placeables.map { if (horizontal) it.width.toFloat() else it.height.toFloat() },
        viewport = if (horizontal) width.toFloat() else height.toFloat(),
        centeredSlides = centeredSlides,
        spacePx = spacePx.toFloat(),
    )
    if (translates.isEmpty()) return 0f
    val lastIndex = (displayTotal - 1).coerceAtLeast(0)
    // With autoSlides, the last stop and any index past it use the end-aligned translate instead
    // of the slide's own start, so the final view ends flush with the viewport.
    val lastViewTranslate = if (autoSlides && index >= lastIndex) {
        nativeCarouselLastViewTranslate(
            mainSizes = placeables.map { if (horizontal) it.width.toFloat() else it.height.toFloat() },
            translates = translates,
            viewport = if (horizontal) width.toFloat() else height.toFloat(),
        )
    } else {
        translates[index.coerceIn(0, translates.lastIndex)]
    }
    return lastViewTranslate
}

fun nativeCarouselSlideTranslates(
    mainSizes: List<Float>,
    viewport: Float,
    centeredSlides: Boolean,
    spacePx: Float,
): List<Float> {
    // slideLeft accumulates sizes plus spacing, and centered mode shifts each start back by half
    // the viewport's leftover space: sizes 200 and 200, viewport 300 and spacing 10 give 0 and
    // 210, or -50 and 160 when centered.
    var slideLeft = 0f
    return mainSizes.map { mainSize ->
        val translate = if (centeredSlides) {
            slideLeft + (mainSize - viewport) / 2f
        } else {
            slideLeft
        }
        slideLeft += mainSize + spacePx
        translate
    }
}

fun nativeCarouselLastViewTranslate(
    mainSizes: List<Float>,
    translates: List<Float>,
    viewport: Float,
): Float {
    val lastTranslate = translates.lastOrNull() ?: return 0f
    val lastSize = mainSizes.lastOrNull() ?: return 0f
    // End-aligned translate for the last slide, never negative: continuing that example, 210 + 200
    // - 300 = 110, and it stays 0 when all content fits.
    return (lastTranslate + lastSize - viewport).coerceAtLeast(0f)
}

fun nativeCarouselAutoDisplayTotal(
    mainSizes: List<Float>,
    viewport: Float,
    spacePx: Float,
): Int {
    // With no slides or no viewport, every slide is its own stop.
    if (mainSizes.isEmpty() || viewport <= 0f) return mainSizes.size
    val translates = nativeCarouselSlideTranslates(
        mainSizes = mainSizes,
        viewport = viewport,
        centeredSlides = false,
        spacePx = spacePx,
    )
    // Walks backward from the last slide, adding each earlier step from the translate list until
    // the trailing slides fill the viewport. Sizes 150, 150 and 150 with spacing 0 and viewport
    // 300 give viewSize 150, then 300 at index 2; because that only equals the viewport the result
    // is 2, with stops at translate 0 and the end-aligned 150.
    var index = mainSizes.size
    var viewSize = mainSizes.last()
    while (index > 1 && viewSize < viewport) {
        index--
        viewSize += translates[index] - translates[index - 1]
    }
    // A trailing run that overshoots the viewport adds one stop; sizes 200, 200 and 200 with
    // spacing 10 and viewport 300 reach 410 at index 2 and return 3. The result is kept within
    // 1..size.
    return (if (viewSize > viewport) index + 1 else index).coerceIn(1, mainSizes.size)
}

fun nativeCarouselDragDestination(
    currentIndex: Int,
    dragOffsetPx: Float,
    viewportMainPx: Int,
    displayTotal: Int,
    slides: List<NativeCarouselSlide>,
    slidesPerView: Float?,
    centeredSlides: Boolean,
    direction: NativeCarouselDirection,
    spacePx: Float,
): Int {
    // A zero drag, empty input or unmeasured viewport keeps the current index, clamped.
    if (displayTotal <= 0 || slides.isEmpty() || viewportMainPx <= 0 || dragOffsetPx == 0f) {
        return nativeCarouselClampIndex(currentIndex, displayTotal)
    }

    val viewportMainSize = viewportMainPx.toFloat()
    // Sizes mirror the measure pass: with slidesPerView and no centering each slide gets an equal
    // share after spacing, so viewport 1000, spacing 20 and 2.5 per view give (1000 - 30) / 2.5 =
    // 388. Otherwise each slide takes its fraction of the viewport.
    val mainSizes = if (slidesPerView != null && !centeredSlides) {
        val slideMainSize = (
            (viewportMainSize - spacePx * (slidesPerView - 1f)) / slidesPerView
            ).coerceAtLeast(1f)
        List(slides.size) { slideMainSize }
    } else {
        slides.map { slide -> viewportMainSize * slide.mainSizeFraction(direction) }
    }
    val translates = nativeCarouselSlideTranslates(
        mainSizes = mainSizes,
        viewport = viewportMainSize,
        centeredSlides = centeredSlides,
        spacePx = spacePx,
    )
    if (translates.isEmpty()) return nativeCarouselClampIndex(currentIndex, displayTotal)

    val currentTranslate = translateAt(
        slidesPerView = slidesPerView,
        centeredSlides = centeredSlides,
        displayTotal = displayTotal,
        mainSizes = mainSizes,
        translates = translates,
        viewport = viewportMainSize,
        index = nativeCarouselClampIndex(currentIndex, displayTotal),
    )
    // A positive drag offset lowers the effective translate and so favours earlier stops.
    val releasedTranslate = currentTranslate - dragOffsetPx

    // Picks the stop whose translate lies nearest the release point, which can move several slides
    // in one drag. minBy keeps the lowest index on ties, and the guard above keeps the range
    // non-empty.
    return (0 until displayTotal).minBy { index ->
        kotlin.math.abs(
            translateAt(
                slidesPerView = slidesPerView,
                centeredSlides = centeredSlides,
                displayTotal = displayTotal,
                mainSizes = mainSizes,
                translates = translates,
                viewport = viewportMainSize,
                index = index,
            ) - releasedTranslate,
        )
    }
}

/**
 * A missing or invalid fraction falls back to 1, a slide spanning the whole viewport.
 */
internal fun NativeCarouselSlide.mainSizeFraction(direction: NativeCarouselDirection): Float {
    return when (direction) {
        NativeCarouselDirection.Vertical -> heightFraction
        NativeCarouselDirection.Horizontal -> widthFraction
    }.nativeCarouselValidFractionOrNull() ?: 1f
}

internal fun Float?.nativeCarouselValidFractionOrNull(): Float? {
    // Null and infinities are rejected here; NaN, zero and negatives fail the positive test, since
    // NaN > 0f is false.
    if (this == null || abs(this) > Float.MAX_VALUE) return null
    return takeIf { it > 0f }
}

internal fun Placeable.PlacementScope.placeCenteredEffect(
    placeables: List<Placeable>,
    width: Int,
    height: Int,
) {
    // Every slide is centered on top of the others, and the zIndex each slide gets in
    // NativeCarouselSlides decides which one shows.
    placeables.forEach { placeable ->
        placeable.placeRelative(
            (width - placeable.width) / 2,
            (height - placeable.height) / 2,
        )
    }
}
