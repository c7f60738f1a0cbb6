/*
 * Drawing and focus helpers for a desktop native button. The focus handler clears the key-pressed
 * flag when focus leaves. The draw routine paints the button content, then either a dashed border
 * or the static and state solid borders, then a focus wave ring. The wave's width and opacity come
 * from two Animatable values. The path helper builds the rounded outline, pushed outward by an
 * inset, that the wave is stroked along.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

/**
 * Only losing focus clears the key-pressed flag; gaining focus leaves it as it was.
 */
private fun onKeyFocusChanged(keyPressed: MutableState<Boolean>, focusState: FocusState) {
    if (!focusState.isFocused) {
        setKeyPressed(keyPressed, false)
    }
}

private fun ContentDrawScope.drawBorderAndWave(
    shouldDashedBorder: Boolean,
    showClickFeedback: Boolean,
    supportsFocusFeedback: Boolean,
    waveAlpha: Animatable<Float, *>,
    waveProgress: Animatable<Float, *>,
    waveOverflowPadding: Dp,
    waveColor: Color,
    highlightDashedStrokeColor: State<Color>,
    nativeButtonGroup: NativeButtonGroupContext?,
    topStart: Dp,
    topEnd: Dp,
    bottomEnd: Dp,
    bottomStart: Dp,
    staticBorderColor: State<Color>,
    stateBorderColor: State<Color>
) {
    // Content is drawn first so every border and the wave paint on top of it.
    drawContent()
    // The shorter side caps each corner radius at half its length, as applied in roundRectPath.
    val minDimension = min(size.width, size.height)
    // A dashed border replaces both solid borders: it is 1dp wide, with 4dp dashes and 3dp gaps.
    if (shouldDashedBorder) {
        val dashedColor = dashedStrokeColorValue(highlightDashedStrokeColor)
        val stroke = Stroke(
            width = 1.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(
                intervals = floatArrayOf(4.dp.toPx(), 3.dp.toPx())
            )
        )
        drawButtonBorder(
            nativeButtonGroup,
            topStart,
            topEnd,
            bottomEnd,
            bottomStart,
            minDimension,
            dashedColor,
            stroke,
            showClickFeedback,
            false
        )
    }
    // Fully transparent static borders are skipped. The static border passes showClickFeedback in
    // the first flag, while the state border below passes it in the second.
    if (!shouldDashedBorder && staticBorderColorValue(staticBorderColor).alpha > 0f) {
        val color = staticBorderColorValue(staticBorderColor)
        drawButtonBorder(
            nativeButtonGroup,
            topStart,
            topEnd,
            bottomEnd,
            bottomStart,
            minDimension,
            color,
            Stroke(1.dp.toPx()),
            showClickFeedback,
            false
        )
    }
    // Drawn after the static border, so the state border paints over it where both are visible.
    if (!shouldDashedBorder && stateBorderColorValue(stateBorderColor).alpha > 0f) {
        val color = stateBorderColorValue(stateBorderColor)
        drawButtonBorder(
            nativeButtonGroup,
            topStart,
            topEnd,
            bottomEnd,
            bottomStart,
            minDimension,
            color,
            Stroke(1.dp.toPx()),
            false,
            showClickFeedback
        )
    }
    // Waves with an alpha of 0.001 or less are skipped as invisible. For example, progress 0.5
    // gives 2.25dp of spread, which a 2dp padding cuts to 2dp.
    if (supportsFocusFeedback && waveAlpha.value > 0.001f) {
        // The wave grows with progress but never beyond the reserved overflow padding.
        val spreadPx = minOf(
            4.5.dp.toPx() * waveProgress.value,
            waveOverflowPadding.toPx()
        )
        // The stroke is at least 0.5dp wide, even if the spread is zero or negative.
        val centeredWidth = max(
            spreadPx + 0.5.dp.toPx(),
            0.5.dp.toPx()
        )
        // A stroke is centred on its path, so the inset is half the spread. With a 2dp spread, the
        // path sits 1dp outside the button and the 2.5dp stroke runs from 0.25dp inside the edge
        // to 2.25dp outside it.
        drawPath(
            path = roundRectPath(topStart, topEnd, bottomEnd, bottomStart, nativeButtonGroup, minDimension, spreadPx / 2f),
            color = waveColor.copy(alpha = waveAlpha.value),
            style = Stroke(centeredWidth)
        )
    }
}

// Rounded rectangle grown by `inset` on every side; the leading edge (left, or top in a
// vertical group) is additionally extended by `groupLeadingExtraInset`.
private fun ContentDrawScope.roundRectPath(
    topStart: Dp,
    topEnd: Dp,
    bottomEnd: Dp,
    bottomStart: Dp,
    nativeButtonGroup: NativeButtonGroupContext?,
    minDimension: Float,
    inset: Float,
    groupLeadingExtraInset: Float = 0f
): Path {
    // Each radius is capped at half the shorter side, then grown by the inset. For example, at
    // density 1 a 12dp corner on a 20px-tall button gives min(12, 10) + 1 = 11px for an inset of
    // 1px.
    val tlRadius = minOf(topStart.toPx(), minDimension / 2f) + inset
    val trRadius = minOf(topEnd.toPx(), minDimension / 2f) + inset
    val brRadius = minOf(bottomEnd.toPx(), minDimension / 2f) + inset
    val blRadius = minOf(bottomStart.toPx(), minDimension / 2f) + inset
    // A negative inset could push a radius below zero, so each radius is clamped at zero.
    val clampedTl = tlRadius.coerceAtLeast(0f)
    val clampedTr = trRadius.coerceAtLeast(0f)
    val clampedBr = brRadius.coerceAtLeast(0f)
    val clampedBl = blRadius.coerceAtLeast(0f)
    // A null group counts as horizontal, so any extra inset goes to the left edge rather than the
    // top.
    val isVerticalGroup = nativeButtonGroup?.vertical == true
    val outerLeading = if (isVerticalGroup) 0f else groupLeadingExtraInset
    val outerTop = if (isVerticalGroup) groupLeadingExtraInset else 0f
    val outer = Path()
    // The left and top edges move out by the inset plus any extra leading inset; the right and
    // bottom edges move out by the inset alone.
    outer.addRoundRect(
        RoundRect(
            left = -inset - outerLeading,
            top = -inset - outerTop,
            right = size.width + inset,
            bottom = size.height + inset,
            topLeftCornerRadius = CornerRadius(clampedTl, clampedTl),
            topRightCornerRadius = CornerRadius(clampedTr, clampedTr),
            bottomRightCornerRadius = CornerRadius(clampedBr, clampedBr),
            bottomLeftCornerRadius = CornerRadius(clampedBl, clampedBl)
        )
    )
    return outer
}
