/*
 * Renders a carousel of slides whose current index comes either from the caller's currentIndex or
 * from internal state seeded by defaultIndex. Wheel, drag, autoplay, the controller and the dot
 * and arrow UIs all end up calling prev, next or slideTo, which resolve the new index, move the
 * visual target and report the change through onUpdateCurrentIndex. Two float animations, one on
 * the index and one on the drag offset, drive NativeCarouselSlides. In loop mode the visual target
 * is a float that can leave the 0 until total range, so a wrap animates forward instead of
 * rewinding.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent

/**
 * The controller is remembered without keys, so the same instance survives every recomposition of
 * the caller.
 */
@Composable
fun rememberNativeCarouselController(): NativeCarouselController {
    return remember { NativeCarouselController() }
}

@Composable
public fun NativeCarousel(
    modifier: Modifier = Modifier,
    defaultIndex: Int = 0,
    currentIndex: Int? = null,
    onUpdateCurrentIndex: ((Int, Int) -> Unit)? = null,
    showArrow: Boolean = false,
    dotType: NativeCarouselDotType = NativeCarouselDotType.Dot,
    dotPlacement: NativeCarouselDotPlacement = NativeCarouselDotPlacement.Bottom,
    slidesPerView: Float? = 1f,
    spaceBetween: Dp = 0.dp,
    centeredSlides: Boolean = false,
    direction: NativeCarouselDirection = NativeCarouselDirection.Horizontal,
    autoplay: Boolean = false,
    intervalMillis: Long = 5000L,
    loop: Boolean = true,
    effect: NativeCarouselEffect = NativeCarouselEffect.Slide,
    showDots: Boolean = true,
    trigger: NativeCarouselTrigger = NativeCarouselTrigger.Click,
    transitionDurationMillis: Int = 300,
    draggable: Boolean = false,
    touchable: Boolean = true,
    mousewheel: Boolean = false,
    keyboard: Boolean = false,
    prevSlideScale: Float = .82f,
    nextSlideScale: Float = .82f,
    controller: NativeCarouselController = rememberNativeCarouselController(),
    arrow: (@Composable BoxScope.(NativeCarouselState) -> Unit)? = null,
    dots: (@Composable BoxScope.(NativeCarouselState) -> Unit)? = null,
    content: List<NativeCarouselSlide>,
) {
    val safeSlides = content
    val safeTotal = safeSlides.size
    // Non-finite values fall back to a single slide; null keeps the auto-sized layout.
    val safeSlidesPerView = slidesPerView?.let { if (it.isFinite()) it.coerceAtLeast(1f) else 1f }
    // Raw main-axis drag distance, reset to 0 when a gesture ends so the offset animation can
    // spring back.
    var dragOffsetPx by remember { mutableFloatStateOf(0f) }
    var dragging by remember { mutableStateOf(false) }
    var dragStartedAtMillis by remember { mutableLongStateOf(0L) }
    // Starts at 0 and is filled in by the size callback passed to NativeCarouselSlides, so total
    // and the drag threshold are only accurate after the first layout.
    var viewportMainPx by remember { mutableIntStateOf(0) }
    var wheelDeltaAccumulator by remember { mutableFloatStateOf(0f) }
    var lastWheelSwitchAtMillis by remember { mutableLongStateOf(0L) }
    // A monotonic mark that serves as the clock for the wheel cooldown and drag start times, so
    // wall-clock changes cannot affect them.
    val clockStart = remember { TimeSource.Monotonic.markNow() }

    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val supportsMouseHover = LocalNativePlatformInfo.current.capabilities.supportsMouseHover
    val spacePx = with(density) { spaceBetween.toPx() }
    // The viewport size and spacing are inputs, so the displayed total can change once
    // viewportMainPx is reported, and every index below is checked against this value.
    val total = nativeCarouselDisplayTotal(
        safeTotal,
        safeSlidesPerView,
        centeredSlides,
        effect,
        safeSlides,
        direction,
        viewportMainPx,
        spacePx
    )
    // Seeded once from defaultIndex; later changes to defaultIndex are ignored because remember
    // has no keys.
    var uncontrolledIndex by remember { mutableIntStateOf(defaultIndex) }
    // A non-null currentIndex puts the carousel in controlled mode, where the internal index is
    // only used again once the caller passes null.
    val index = nativeCarouselClampIndex(currentIndex ?: uncontrolledIndex, total)
    // Wrapping the callback and index in updated state lets long-lived lambdas such as the
    // controller actions, the autoplay loop and the gesture handler read current values without
    // restarting.
    val latestOnUpdateCurrentIndex by rememberUpdatedState(onUpdateCurrentIndex)
    val latestIndex by rememberUpdatedState(index)
    // Looping needs more than one slide, exactly one slide per view, the Slide effect and no
    // centering; for example slidesPerView 2f or null turns looping off even when loop is true.
    val normalizedLoop = loop && safeTotal > 1 && total > 1 && safeSlidesPerView == 1f &&
            effect == NativeCarouselEffect.Slide && !centeredSlides
    // Reset whenever total or the loop mode changes, because an unbounded visual position from the
    // old configuration would no longer map onto the slides.
    var visualIndexTarget by remember(total, normalizedLoop) { mutableFloatStateOf(index.toFloat()) }
    var visualIndexDirection by remember(total, normalizedLoop) { mutableFloatStateOf(0f) }

    // A target such as -1 or total wraps in loop mode and is clamped otherwise. An unchanged
    // result returns before any callback. In controlled mode only the callback fires, so the
    // caller must feed nextIndex back through currentIndex.
    fun slideTo(target: Int) {
        val nextIndex = if (normalizedLoop) {
            nativeCarouselNormalizedLoopIndex(target.toFloat(), total)
        } else {
            nativeCarouselClampIndex(target, total)
        }
        val previousIndex = latestIndex
        if (nextIndex == previousIndex) return

        if (normalizedLoop) {
            // The signed request target - previousIndex picks which side to wrap to, so stepping
            // from the last slide to index 0 moves the visual target forward by one instead of
            // back across all slides.
            val nextTarget = nativeCarouselDirectionalLoopIndex(
                nextIndex,
                visualIndexTarget,
                total,
                target - previousIndex
            )
            visualIndexDirection = nextTarget - visualIndexTarget
            visualIndexTarget = nextTarget
        }
        if (currentIndex == null) {
            uncontrolledIndex = nextIndex
        }
        latestOnUpdateCurrentIndex?.invoke(previousIndex, nextIndex)
    }

    // At the edges without looping these return early, while in loop mode index - 1 from 0 relies
    // on slideTo to wrap.
    fun prev() {
        if (!normalizedLoop && index <= 0) return
        slideTo(index - 1)
    }

    fun next() {
        if (!normalizedLoop && index >= total - 1) return
        slideTo(index + 1)
    }

    // Keeps the stored uncontrolled index inside range when total shrinks, for example after the
    // viewport is measured.
    LaunchedEffect(total, currentIndex) {
        if (currentIndex == null) {
            uncontrolledIndex = nativeCarouselClampIndex(uncontrolledIndex, total)
        }
    }
    // Catches index changes that did not go through slideTo, such as a new currentIndex from the
    // caller or clamping. In loop mode it skips the update when the visual target already lands on
    // index, so a slideTo step is not applied twice.
    LaunchedEffect(index, normalizedLoop, total) {
        val visualTargetInVisibleRange = nativeCarouselNormalizedLoopIndex(
            visualIndexTarget,
            total
        )
        if (normalizedLoop && visualTargetInVisibleRange == index) return@LaunchedEffect
        // The wrap direction comes from how far the new index is from the visual position; without
        // looping the visual target is simply the index.
        val nextVisualIndex = if (normalizedLoop) {
            nativeCarouselDirectionalLoopIndex(
                index,
                visualIndexTarget,
                total,
                index - visualTargetInVisibleRange
            )
        } else {
            index.toFloat()
        }
        visualIndexDirection = nextVisualIndex - visualIndexTarget
        visualIndexTarget = nextVisualIndex
    }

    // Rebuilt when the index, total or loop mode changes. Both flags are true whenever looping is
    // on, and the lambdas call this composition's slideTo, prev and next.
    val uiState = remember(index, total, normalizedLoop) {
        NativeCarouselState(
            total,
            index,
            normalizedLoop || index > 0,
            normalizedLoop || index < total - 1,
            { slideTo(it) },
            ::prev,
            ::next,
        )
    }
    // The controller lambdas read through this updated state, so they stay current after uiState
    // is rebuilt without re-running the effect; the effect re-registers only when a different
    // controller is passed.
    val updatedControllerState by rememberUpdatedState(uiState)
    DisposableEffect(controller) {
        controller.currentIndexProvider = { updatedControllerState.currentIndex }
        controller.toAction = { updatedControllerState.to(it) }
        controller.prevAction = { updatedControllerState.prev() }
        controller.nextAction = { updatedControllerState.next() }
        NativeCarouselControllerDisposable(controller)
    }
    var hovered by remember { mutableStateOf(false) }

    // Index is a key, so every slide change cancels and restarts this effect, which restarts the
    // interval timer. Hover, an active drag, fewer than two slides or reaching the last slide
    // without looping all stop the loop.
    LaunchedEffect(
        autoplay,
        intervalMillis,
        transitionDurationMillis,
        total,
        hovered,
        dragging,
        index,
        normalizedLoop
    ) {
        if (autoplay && !hovered && !dragging && total >= 2 && (normalizedLoop || index < total - 1)) {
            val autoplayDelay = nativeCarouselAutoplayDelay(
                intervalMillis,
                transitionDurationMillis
            )
            while (true) {
                delay(autoplayDelay)
                next()
            }
        }
    }

    // Negative durations are coerced to 0, so the index jumps instead of animating.
    val animatedIndex = animateFloatAsState(
        targetValue = if (normalizedLoop) visualIndexTarget else index.toFloat(),
        animationSpec = tween(transitionDurationMillis.coerceAtLeast(0), easing = NativeCarouselEasing),
        label = "native-carousel-index"
    )
    // A 0 ms tween while dragging makes the offset follow the pointer exactly; after release it
    // eases back to 0 over the transition duration.
    val animatedDragOffsetPx = animateFloatAsState(
        targetValue = dragOffsetPx,
        animationSpec = tween(
            if (dragging) 0 else transitionDurationMillis.coerceAtLeast(0),
            easing = NativeCarouselEasing
        ),
        label = "native-carousel-drag-offset"
    )

    Box(
        modifier = modifier
            .clipToBounds()
            .then(
                if (supportsMouseHover) {
                    // Hover is tracked only on platforms that report mouse hover support, and
                    // hovering pauses autoplay.
                    Modifier
                        .nativeOnPointerEvent(PointerEventType.Enter) { _, _ ->
                            hovered = true
                        }
                        .nativeOnPointerEvent(PointerEventType.Exit) { _, _ ->
                            hovered = false
                        }
                } else Modifier
            )
            .then(
                if (mousewheel) {
                    // The Initial pass lets the carousel see scroll events before its children do.
                    Modifier.nativeOnPointerEvent(PointerEventType.Scroll, PointerEventPass.Initial) { _, pointerEvent ->
                        val scrollDelta = pointerEvent.changes
                            .firstOrNull { it.scrollDelta != Offset.Zero }
                            ?.scrollDelta ?: Offset.Zero
                        // A horizontal carousel uses horizontal scroll when there is any and
                        // otherwise falls back to vertical, so a plain mouse wheel still turns it.
                        val movement = if (direction == NativeCarouselDirection.Vertical) {
                            scrollDelta.y
                        } else if (scrollDelta.x != 0f) {
                            scrollDelta.x
                        } else {
                            scrollDelta.y
                        }
                        val nowMillis = clockStart.elapsedNow().inWholeMilliseconds
                        // The cooldown is the longer of the transition duration and 120 ms; with a
                        // 300 ms transition, wheel events for 300 ms after a switch are dropped
                        // entirely rather than collected.
                        val cooldownMillis = maxOf(
                            transitionDurationMillis.coerceAtLeast(0).toLong(),
                            NativeCarouselWheelMinCooldownMillis,
                        )
                        // Ignore wheel input until the previous switch has settled.
                        if (nowMillis - lastWheelSwitchAtMillis < cooldownMillis) return@nativeOnPointerEvent
                        // Positive totals move forward and negative totals move back, and the sum
                        // is cleared after each switch so leftover delta does not carry into the
                        // next one.
                        wheelDeltaAccumulator += movement
                        if (abs(wheelDeltaAccumulator) >= NativeCarouselWheelResponseStep) {
                            val forward = wheelDeltaAccumulator > 0f
                            lastWheelSwitchAtMillis = nowMillis
                            wheelDeltaAccumulator = 0f
                            if (forward) {
                                next()
                            } else {
                                prev()
                            }
                        }
                    }
                } else Modifier
            )
            .then(
                if (draggable || touchable) {
                    // The keys restart the gesture coroutine whenever index, total or layout
                    // inputs change, so the edge checks and threshold inside never use stale
                    // values.
                    Modifier.pointerInput(
                        direction,
                        layoutDirection,
                        draggable,
                        touchable,
                        index,
                        total,
                        normalizedLoop,
                        effect,
                        safeSlidesPerView,
                        centeredSlides,
                        viewportMainPx,
                        spacePx,
                        safeSlides
                    ) {
                        awaitEachGesture {
                            val down = awaitFirstDown(requireUnconsumed = false)
                            // Touch needs touchable and mouse needs draggable; other pointer
                            // types, such as a stylus, pass both checks.
                            if (!touchable && down.type == PointerType.Touch) return@awaitEachGesture
                            if (!draggable && down.type == PointerType.Mouse) return@awaitEachGesture
                            dragStartedAtMillis = clockStart.elapsedNow().inWholeMilliseconds
                            var accumulated = 0f

                            try {
                                while (true) {
                                    val event = awaitPointerEvent()
                                    // The loop ends when the first pointer lifts or leaves the
                                    // event, and the threshold below is applied at that point.
                                    val change =
                                        event.changes.firstOrNull { it.id == down.id } ?: break
                                    if (!change.pressed) break
                                    val movement = change.positionChange()
                                    // Positive offsets move towards the previous slide.
                                    val mainDelta = when {
                                        direction == NativeCarouselDirection.Vertical -> movement.y
                                        layoutDirection == LayoutDirection.Rtl -> -movement.x
                                        else -> movement.x
                                    }
                                    // Movement purely on the cross axis is skipped, so it neither
                                    // marks the carousel as dragging nor consumes the change.
                                    if (mainDelta == 0f) continue
                                    accumulated += mainDelta
                                    dragging = true
                                    // Past either edge without looping, the visible offset is
                                    // scaled to 28 percent; for example a 100 px pull on the first
                                    // slide shows 28 px, while accumulated keeps the raw distance
                                    // for the threshold.
                                    dragOffsetPx = if (
                                        !normalizedLoop &&
                                        ((index == 0 && accumulated > 0f) || (index >= total - 1 && accumulated < 0f))
                                    ) {
                                        accumulated * 0.28f
                                    } else {
                                        accumulated
                                    }
                                    // Consuming the change stops parent scroll containers from
                                    // also handling the drag.
                                    change.consume()
                                }

                                // Switch once the drag covers more than half of one slide step.
                                val slideMainPx = (viewportMainPx + spacePx) / (safeSlidesPerView ?: 1f)
                                if (accumulated > slideMainPx / 2f) {
                                    prev()
                                } else if (accumulated < -slideMainPx / 2f) {
                                    next()
                                }
                            } finally {
                                dragging = false
                                dragOffsetPx = 0f
                            }
                        }
                    }
                } else Modifier
            ),
    ) {
        // The size callback feeds viewportMainPx, and the travel-direction argument uses -1 for a
        // positive drag offset, matching the convention that positive offsets move towards the
        // previous slide.
        NativeCarouselSlides(
            safeSlides,
            index,
            animatedIndex,
            total,
            direction,
            effect,
            safeSlidesPerView,
            centeredSlides,
            spaceBetween,
            animatedDragOffsetPx,
            normalizedLoop,
            normalizedLoop,
            safeSlidesPerView == null && !centeredSlides,
            // An active drag decides the travel direction, otherwise the last index change does.
            if (dragOffsetPx > 0f) -1f else if (dragOffsetPx < 0f) 1f else visualIndexDirection,
            prevSlideScale,
            nextSlideScale,
            transitionDurationMillis,
            viewportMainPx,
            { slideTo(it) },
            { viewportMainPx = it },
            Modifier.fillMaxSize(),
        )
        // Dots and arrows appear only when there is more than one displayed position, and a
        // caller-supplied lambda replaces the built-in UI while receiving the same uiState.
        if (showDots && total > 1) {
            if (dots != null) dots(uiState)
            else {
                NativeCarouselDots(
                    uiState,
                    dotType,
                    dotPlacement,
                    trigger,
                    keyboard,
                    direction,
                    showArrow,
                )
            }
        }
        if (showArrow && total > 1) {
            if (arrow != null) arrow(uiState)
            else {
                NativeCarouselArrowGroup(uiState, dotPlacement, direction)
            }
        }
    }
}

private val NativeCarouselEasing = CubicBezierEasing(.4f, 0f, .2f, 1f)
/**
 * Any accumulated wheel delta with magnitude of at least 1 triggers a switch, so one wheel notch
 * is usually enough.
 */
private const val NativeCarouselWheelResponseStep = 1f
/**
 * The minimum wheel cooldown, used when the transition duration is shorter than this.
 */
private const val NativeCarouselWheelMinCooldownMillis = 120L
private const val NativeCarouselMinAutoplayDelayMillis = 16L
