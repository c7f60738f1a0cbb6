/*
 * Helpers for a carousel's slides, dots and arrows: they apply per-slide alpha, scale and offset
 * to a graphics layer, choose a slide's main-axis translation, set accessibility semantics, keep
 * hover and focus flags, and rotate and draw the arrow chevron. Each function is standalone and
 * works only on the state, scope or receiver passed to it, so callers decide when each runs.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeCarouselTokens
import xyz.valmevex.compose.nativeui.theme.NativeLocale

private fun setCarouselHovered(hovered: MutableState<Boolean>, value: Boolean) {
    hovered.value = value
}

/**
 * Alpha is always applied, scale only for the Custom and Card effects, and translation only for
 * Card, on the axis matching the direction.
 */
internal fun applySlideGraphicsLayer(
    alpha: State<Number>,
    effect: NativeCarouselEffect,
    scale: State<Number>,
    viewportMainPx: Int,
    slide: NativeCarouselSlide,
    direction: NativeCarouselDirection,
    cardOffsetUnit: State<Number>,
    graphicsLayer: GraphicsLayerScope,
) {
    graphicsLayer.alpha = alpha.value.toFloat()
    if (effect == NativeCarouselEffect.Custom || effect == NativeCarouselEffect.Card) {
        graphicsLayer.scaleX = scale.value.toFloat()
        graphicsLayer.scaleY = scale.value.toFloat()
    }
    if (effect == NativeCarouselEffect.Card) {
        // Card offset is expressed in half-slide units along the main axis.
        val slideMainPx = (viewportMainPx * slide.mainSizeFraction(direction)).coerceAtLeast(1f)
        // With a 1000 px viewport, a main size fraction of 0.8 and an offset unit of 1, this gives
        // 1000 × 0.8 = 800 px, halved to 400 px.
        val offsetPx = cardOffsetUnit.value.toFloat() * slideMainPx / 2f
        if (direction == NativeCarouselDirection.Horizontal) {
            graphicsLayer.translationX = offsetPx
        } else {
            graphicsLayer.translationY = offsetPx
        }
    }
}

/**
 * Returns the main-axis translation for a slide index, taken either from the precomputed
 * translates list or from the last-view helper.
 */
internal fun translateAt(
    slidesPerView: Float?,
    centeredSlides: Boolean,
    displayTotal: Int,
    mainSizes: List<Float>,
    translates: List<Float>,
    viewport: Float,
    index: Int,
): Float {
    // Indexes at or past the last displayed slide use the last-view translate, but only when
    // slidesPerView is unset and slides are not centered.
    if (slidesPerView == null && !centeredSlides && index >= displayTotal - 1) {
        return nativeCarouselLastViewTranslate(mainSizes, translates, viewport)
    }
    // Out-of-range indexes are clamped, so with five translates an index of 7 reads entry 4 and -1
    // reads entry 0. This needs a non-empty list, because coerceIn throws when lastIndex is -1.
    return translates[index.coerceIn(0, translates.lastIndex)]
}

internal fun setDotsSemantics(locale: NativeLocale, semantics: SemanticsPropertyReceiver) {
    semantics.contentDescription = locale.t("carousel.dots", fallback = "Carousel dots")
}

private fun handleDotPointer(onSelect: () -> Unit, scope: AwaitPointerEventScope, event: PointerEvent) {
    onSelect()
}

private fun onDotFocusChanged(focused: MutableState<Boolean>, state: FocusState) {
    setDotFocused(focused, state.isFocused)
}

/**
 * Exposes each dot as a button whose selected state follows whether it is the active dot.
 */
private fun setDotSemantics(contentDescription: String, active: Boolean, semantics: SemanticsPropertyReceiver) {
    semantics.contentDescription = contentDescription
    semantics.role = Role.Button
    semantics.selected = active
}

private fun isDotFocused(focused: MutableState<Boolean>): Boolean {
    return focused.value
}

private fun setDotFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

/**
 * Returns the raw dp number rather than pixels, so 8.dp gives 8f.
 */
private fun dotLength(length: State<Dp>): Float {
    return length.value.value
}

private fun setArrowSemantics(contentDescription: String, semantics: SemanticsPropertyReceiver) {
    semantics.role = Role.Button
    semantics.contentDescription = contentDescription
}

// The chevron is drawn pointing right; rotate it to match the axis, the step direction
// and, on the horizontal axis, the layout direction.
private fun applyArrowRotation(
    direction: NativeCarouselDirection,
    forward: Boolean,
    layoutDirection: androidx.compose.ui.unit.LayoutDirection,
    graphicsLayer: GraphicsLayerScope,
) {
    // Vertical ignores layout direction. On the horizontal axis, right-to-left adds 180 degrees: a
    // backward arrow there gets 180 + 180 = 360, pointing right.
    graphicsLayer.rotationZ = when (direction) {
        NativeCarouselDirection.Vertical -> if (forward) 90f else -90f
        NativeCarouselDirection.Horizontal -> {
            val logicalForward = if (forward) 0f else 180f
            if (layoutDirection == androidx.compose.ui.unit.LayoutDirection.Ltr) logicalForward else logicalForward + 180f
        }
    }
}

/**
 * The chevron sits in a square with the smaller side's length, anchored top-left. In a 24 px box
 * its tip lands at (16.32, 12).
 */
private fun ContentDrawScope.drawArrowChevron(tokens: NativeCarouselTokens) {
    val strokeWidth = 2.dp.toPx()
    val pathSize = minOf(size.width, size.height)
    drawLine(
        color = tokens.arrowColor,
        start = Offset(pathSize * 0.34f, pathSize * 0.22f),
        end = Offset(pathSize * 0.68f, pathSize * 0.50f),
        strokeWidth = strokeWidth,
    )
    drawLine(
        color = tokens.arrowColor,
        start = Offset(pathSize * 0.68f, pathSize * 0.50f),
        end = Offset(pathSize * 0.34f, pathSize * 0.78f),
        strokeWidth = strokeWidth,
    )
}
