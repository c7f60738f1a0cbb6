/*
 * Composes and lays out the carousel's slides as one keyed Box per slide. Each Box animates alpha,
 * card offset and scale toward targets that depend on the effect and on whether the slide is
 * active, previous or next, and hands them to applySlideGraphicsLayer. Card side slides also
 * become clickable and report their index through onSlideClick. A remembered MeasurePolicy sizes
 * every slide with fixed constraints, reports the viewport's main size through onViewportMainSize,
 * then places slides with placeSlideEffect, placeCenteredEffect or plain centering. displayIndex
 * and dragOffsetPx are read only inside the placement block, so their changes redo placement
 * without remeasuring.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt

/**
 * These are the same control points as Compose's FastOutSlowInEasing, shared by all three
 * per-slide animations.
 */
private val NativeCarouselEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
internal fun NativeCarouselSlides(
    slides: List<NativeCarouselSlide>,
    index: Int,
    displayIndex: State<Float>,
    displayTotal: Int,
    direction: NativeCarouselDirection,
    effect: NativeCarouselEffect,
    slidesPerView: Float?,
    centeredSlides: Boolean,
    spaceBetween: Dp,
    dragOffsetPx: State<Float>,
    loop: Boolean,
    slideLoop: Boolean,
    autoSlides: Boolean,
    loopDirection: Float,
    prevSlideScale: Float,
    nextSlideScale: Float,
    transitionDurationMillis: Int,
    viewportMainPx: Int,
    onSlideClick: (Int) -> Unit,
    onViewportMainSize: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Layout(
        content = {
            slides.forEachIndexed { slideIndex, slide ->
                key(slide.key) {
                    // Inside key(slide.key) the remembered scope, animations and interaction
                    // source follow the slide's identity rather than its position if the list
                    // reorders. Neighbours are computed with loop, while placement receives
                    // slideLoop.
                    val prevIndex = nativeCarouselPrevIndex(index, slides.size, loop)
                    val nextIndex = nativeCarouselNextIndex(index, slides.size, loop)
                    // Per-slide scope, rebuilt only when the active, previous or next index changes.
                    val scope = remember(index, slideIndex, prevIndex, nextIndex) {
                        NativeCarouselItemScope(
                            index = slideIndex,
                            isPrev = slideIndex == prevIndex,
                            isNext = slideIndex == nextIndex,
                            isActive = slideIndex == index,
                        )
                    }
                    val isCardSide = slideIndex == prevIndex || slideIndex == nextIndex
                    // Fade and Custom show only the active slide, Card dims its two neighbours to
                    // 0.4 and hides the rest, and Slide keeps everything opaque. Each target
                    // change animates over the transition duration, floored at 0.
                    val alpha = animateFloatAsState(
                        targetValue = when (effect) {
                            NativeCarouselEffect.Slide -> 1f
                            NativeCarouselEffect.Fade,
                            NativeCarouselEffect.Custom,
                            -> if (slideIndex == index) 1f else 0f
                            NativeCarouselEffect.Card -> when {
                                slideIndex == index -> 1f
                                isCardSide -> 0.4f
                                else -> 0f
                            }
                        },
                        animationSpec = tween(
                            durationMillis = transitionDurationMillis.coerceAtLeast(0),
                            easing = NativeCarouselEasing,
                        ),
                        label = "native-carousel-slide-alpha",
                    )
                    // Card neighbours move toward -1 or 1, and that unit is handed to the graphics
                    // layer together with viewportMainPx; every other effect keeps it at 0.
                    val cardOffsetUnit = animateFloatAsState(
                        targetValue = when {
                            effect != NativeCarouselEffect.Card -> 0f
                            slideIndex == prevIndex -> -1f
                            slideIndex == nextIndex -> 1f
                            else -> 0f
                        },
                        animationSpec = tween(
                            durationMillis = transitionDurationMillis.coerceAtLeast(0),
                            easing = NativeCarouselEasing,
                        ),
                        label = "native-carousel-card-offset",
                    )
                    // Card slides beyond the neighbours shrink further: prev 0.9 and next 0.85
                    // give 0.85 * 0.78, about 0.66. Custom shrinks every inactive slide to 0.8.
                    val scale = animateFloatAsState(
                        targetValue = when (effect) {
                            NativeCarouselEffect.Fade,
                            NativeCarouselEffect.Slide,
                            -> 1f
                            NativeCarouselEffect.Custom -> if (slideIndex == index) 1f else 0.8f
                            NativeCarouselEffect.Card -> when {
                                slideIndex == index -> 1f
                                slideIndex == prevIndex -> prevSlideScale
                                slideIndex == nextIndex -> nextSlideScale
                                else -> minOf(prevSlideScale, nextSlideScale) * 0.78f
                            }
                        },
                        animationSpec = tween(
                            durationMillis = transitionDurationMillis.coerceAtLeast(0),
                            easing = NativeCarouselEasing,
                        ),
                        label = "native-carousel-slide-scale",
                    )
                    // Kept per slide so the clickable's interactions stay with the same slide
                    // across recompositions.
                    val interactionSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // The animated values go in as State holders, so they are read
                                // inside the layer block rather than during composition here.
                                applySlideGraphicsLayer(
                                    alpha = alpha,
                                    effect = effect,
                                    scale = scale,
                                    viewportMainPx = viewportMainPx,
                                    slide = slide,
                                    direction = direction,
                                    cardOffsetUnit = cardOffsetUnit,
                                    graphicsLayer = this,
                                )
                            }
                            .zIndex(
                                when {
                                    // The active slide sits above its neighbours, and they sit
                                    // above the rest; this matters for effects that stack slides
                                    // in the same spot.
                                    slideIndex == index -> 2f
                                    isCardSide -> 1f
                                    else -> 0f
                                },
                            )
                            .then(
                                if (effect == NativeCarouselEffect.Card && isCardSide) {
                                    // Only Card neighbours are clickable, with no indication; the
                                    // hover icon marks them as pressable, and a click reports the
                                    // slide's index.
                                    Modifier
                                        .pointerHoverIcon(nativeClickablePointerIcon(true))
                                        .clickable(
                                            interactionSource = interactionSource,
                                            indication = null,
                                            role = Role.Button,
                                            onClick = { onSlideClick(slideIndex) },
                                        )
                                } else {
                                    Modifier
                                },
                            ),
                    ) {
                        slide.content(this, scope)
                    }
                }
            }
        },
        modifier = modifier,
        measurePolicy = remember(
            slides,
            index,
            displayIndex,
            displayTotal,
            direction,
            effect,
            slidesPerView,
            centeredSlides,
            spaceBetween,
            dragOffsetPx,
            slideLoop,
            autoSlides,
            loopDirection,
            onViewportMainSize,
        ) {
            // The remember keys include the State holders, not their values, so value changes
            // reuse this policy.
            MeasurePolicy { measurables, constraints ->
                val width = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
                // An unbounded axis falls back to its minimum constraint instead of the infinite
                // maximum.
                val height = if (constraints.hasBoundedHeight) constraints.maxHeight else constraints.minHeight
                val isHorizontal = direction == NativeCarouselDirection.Horizontal
                // The main-axis length is reported on every measure pass.
                onViewportMainSize(if (isHorizontal) width else height)
                val spacePx = spaceBetween.roundToPx()
                // Measurables arrive in slide order because the content emits exactly one Box per
                // slide, so looking slides up by position is valid.
                val placeables = measurables.mapIndexed { measuredIndex, measurable ->
                    val slide = slides[measuredIndex]
                    val slideWidthFraction = slide.widthFraction.nativeCarouselValidFractionOrNull()
                    val slideHeightFraction = slide.heightFraction.nativeCarouselValidFractionOrNull()
                    val measuredWidth = when {
                        // slidesPerView sizing applies only to the Slide effect, along the main
                        // axis and without centering: width 1000, spacing 20 and 2.5 per view give
                        // 388. Otherwise a valid fraction scales the viewport, or the slide fills
                        // it.
                        effect == NativeCarouselEffect.Slide && isHorizontal && slidesPerView != null && !centeredSlides ->
                            ((width - spacePx * (slidesPerView - 1f)) / slidesPerView).roundToInt()
                                .coerceAtLeast(1)
                        slideWidthFraction != null -> (width * slideWidthFraction).roundToInt()
                            .coerceAtLeast(1)
                        else -> width
                    }
                    val measuredHeight = when {
                        effect == NativeCarouselEffect.Slide && !isHorizontal && slidesPerView != null && !centeredSlides ->
                            ((height - spacePx * (slidesPerView - 1f)) / slidesPerView).roundToInt()
                                .coerceAtLeast(1)
                        slideHeightFraction != null -> (height * slideHeightFraction).roundToInt()
                            .coerceAtLeast(1)
                        else -> height
                    }
                    // Fixed constraints force the Box to exactly this size, and the floor of 1
                    // rules out a zero or negative size.
                    measurable.measure(
                        Constraints.fixed(
                            width = measuredWidth.coerceAtLeast(1),
                            height = measuredHeight.coerceAtLeast(1),
                        ),
                    )
                }
                layout(width, height) {
                    // Read here in placement, so changes to these states trigger placement only.
                    val currentDisplayIndex = displayIndex.value
                    // Only Slide follows the finger; the other effects ignore the drag offset.
                    val currentDragOffsetPx = if (effect == NativeCarouselEffect.Slide) dragOffsetPx.value else 0f
                    when (effect) {
                        NativeCarouselEffect.Slide -> {
                            // Looping placement uses slideLoop, while the neighbour indices above
                            // use loop.
                            placeSlideEffect(
                                placeables,
                                index,
                                currentDisplayIndex,
                                displayTotal,
                                isHorizontal,
                                centeredSlides,
                                spacePx,
                                currentDragOffsetPx,
                                slideLoop,
                                autoSlides,
                                loopDirection,
                                width,
                                height,
                            )
                        }
                        NativeCarouselEffect.Card -> {
                            placeCenteredEffect(placeables, width, height)
                        }
                        NativeCarouselEffect.Fade,
                        NativeCarouselEffect.Custom,
                        -> {
                            // Fade and Custom stack all slides centered, the same way
                            // placeCenteredEffect does.
                            placeables.forEach { placeable ->
                                placeable.placeRelative((width - placeable.width) / 2, (height - placeable.height) / 2)
                            }
                        }
                    }
                }
            }
        },
    )
}
