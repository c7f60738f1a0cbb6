/*
 * Builds a paged carousel from a builder block and decides how it reacts to input. The block runs
 * against a fresh NativeCarouselDslScope, and the declared items are snapshotted into a list.
 * Every other argument is passed unchanged to the NativeCarousel overload that takes that list.
 * Two internal helpers pick the effective trigger from the device's hover support and decide per
 * pointer type whether dragging is allowed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 分页轮播。
 *
 * 子项通过 [NativeCarouselDslScope.item] 声明。
 */
@Composable
fun NativeCarousel(
    modifier: Modifier = Modifier,
    defaultIndex: Int = 0,
    currentIndex: Int? = null,
    onUpdateCurrentIndex: ((previous: Int, current: Int) -> Unit)? = null,
    showArrow: Boolean = false,
    dotType: NativeCarouselDotType = NativeCarouselDotType.Dot,
    dotPlacement: NativeCarouselDotPlacement = NativeCarouselDotPlacement.Bottom,
    slidesPerView: Float = 1f,
    spaceBetween: Dp = 0.dp,
    centeredSlides: Boolean = false,
    direction: NativeCarouselDirection = NativeCarouselDirection.Horizontal,
    autoplay: Boolean = false,
    intervalMillis: Long = 5_000,
    loop: Boolean = true,
    effect: NativeCarouselEffect = NativeCarouselEffect.Slide,
    showDots: Boolean = true,
    trigger: NativeCarouselTrigger = NativeCarouselTrigger.Click,
    transitionDurationMillis: Int = 300,
    draggable: Boolean = false,
    touchable: Boolean = true,
    mousewheel: Boolean = false,
    keyboard: Boolean = false,
    prevSlideScale: Float = 0.82f,
    nextSlideScale: Float = 0.82f,
    controller: NativeCarouselController = rememberNativeCarouselController(),
    arrow: (@Composable BoxScope.(NativeCarouselState) -> Unit)? = null,
    dots: (@Composable BoxScope.(NativeCarouselState) -> Unit)? = null,
    content: NativeCarouselDslScope.() -> Unit,
) {
    // A new scope is created on every composition, so items never build up across recompositions;
    // toList copies them so the forwarded list is independent of the scope's own collection.
    val carouselItems = NativeCarouselDslScope().apply(content).items.toList()
    // Passing a list as content makes this call resolve to the list-based overload rather than
    // recurse into this one.
    NativeCarousel(
        modifier = modifier,
        defaultIndex = defaultIndex,
        currentIndex = currentIndex,
        onUpdateCurrentIndex = onUpdateCurrentIndex,
        showArrow = showArrow,
        dotType = dotType,
        dotPlacement = dotPlacement,
        slidesPerView = slidesPerView,
        spaceBetween = spaceBetween,
        centeredSlides = centeredSlides,
        direction = direction,
        autoplay = autoplay,
        intervalMillis = intervalMillis,
        loop = loop,
        effect = effect,
        showDots = showDots,
        trigger = trigger,
        transitionDurationMillis = transitionDurationMillis,
        draggable = draggable,
        touchable = touchable,
        mousewheel = mousewheel,
        keyboard = keyboard,
        prevSlideScale = prevSlideScale,
        nextSlideScale = nextSlideScale,
        controller = controller,
        arrow = arrow,
        dots = dots,
        content = carouselItems
    )
}

/**
 * 没有指针 hover 能力时，hover trigger 回退到 click。
 */
internal fun nativeCarouselTriggerForCapabilities(
    trigger: NativeCarouselTrigger,
    supportsMouseHover: Boolean,
): NativeCarouselTrigger =
    if (trigger == NativeCarouselTrigger.Hover && !supportsMouseHover) {
        // Only Hover is downgraded, so Hover with supportsMouseHover=false gives Click, Hover with
        // true stays Hover, and Click is kept either way.
        NativeCarouselTrigger.Click
    } else {
        trigger
    }

/**
 * 轮播拖拽始终是指针交互；触摸指针由 [touchable] 独立控制，鼠标指针由 [draggable] 控制。
 */
internal fun nativeCarouselPointerDragEnabled(
    pointerType: PointerType,
    draggable: Boolean,
    touchable: Boolean,
): Boolean =
    when (pointerType) {
        // Stylus and eraser count as touch, so touchable=false blocks pen dragging even when
        // draggable=true.
        PointerType.Touch,
        PointerType.Stylus,
        PointerType.Eraser -> touchable
        // With draggable=false and touchable=true, Mouse gives false, Touch gives true and any
        // other pointer type gives true.
        PointerType.Mouse -> draggable
        else -> draggable || touchable
    }
