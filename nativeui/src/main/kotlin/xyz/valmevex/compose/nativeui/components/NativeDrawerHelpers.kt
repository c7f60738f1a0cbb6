/*
 * Holds the layout and drawing helpers for a drawer panel that slides in from one edge.
 * nativeDrawerRegulateSize clamps the content size. nativeDrawerPanelSize builds the panel's pixel
 * size, and nativeDrawerPanelOffset uses that size with the open progress to place the panel. The
 * close button keeps one interaction source, which drives its animated background and icon colors.
 * The shape, shadow and pointer-barrier modifiers are applied to the panel on their own.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Both 300 ms color tweens of the close button share this curve, so the background and the icon
 * change in step.
 */
private val NativeDrawerEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * The minimum is applied before the maximum, so the maximum wins when the bounds cross: content
 * 100dp with min 200dp and max 150dp gives 200dp, then 150dp. A null bound is skipped.
 */
fun nativeDrawerRegulateSize(
    contentSize: Dp,
    minSize: Dp?,
    maxSize: Dp?,
): Dp {
    var size = contentSize
    if (minSize != null && size < minSize) {
        size = minSize
    }
    if (maxSize != null && size > maxSize) {
        size = maxSize
    }
    return size
}

@Composable
internal fun NativeDrawerCloseButton(onClick: () -> Unit) {
    val tokens = NativeThemeDefaults.semantic.drawer
    // Hover and press are both read from this one source, because hoverable and clickable below
    // both report to it.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    // Press takes precedence over hover, and an idle button has a transparent background.
    val background by animateColorAsState(
        targetValue = when {
            isPressed -> tokens.closeColorPressed
            isHovered -> tokens.closeColorHover
            else -> Color.Transparent
        },
        animationSpec = tween(300, easing = NativeDrawerEasing),
        label = "nativeDrawerCloseBackground",
    )
    val iconColor by animateColorAsState(
        targetValue = when {
            isPressed -> tokens.closeIconColorPressed
            isHovered -> tokens.closeIconColorHover
            else -> tokens.closeIconColor
        },
        animationSpec = tween(300, easing = NativeDrawerEasing),
        label = "nativeDrawerCloseIcon",
    )
    // The clip and the background use the same radius, and indication is null, so the animated
    // colors are the only press feedback.
    val closeModifier = Modifier
        .size(tokens.closeSize)
        .clip(RoundedCornerShape(tokens.closeBorderRadius))
        .background(background, RoundedCornerShape(tokens.closeBorderRadius))
        .hoverable(interactionSource)
        .pointerHoverIcon(PointerIcon.Hand)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick,
        )
    Box(closeModifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(tokens.closeIconSize)) {
            // The cross is drawn in proportion to the canvas. On a 20×20 px canvas the stroke is
            // 1.2 px and each diagonal runs between 4.8 px and 15.2 px on both axes. The two lines
            // meet at the center.
            val stroke = this.size.minDimension * 0.06f
            drawLine(
                color = iconColor,
                start = Offset(this.size.width * 0.24f, this.size.height * 0.24f),
                end = Offset(this.size.width * 0.76f, this.size.height * 0.76f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = iconColor,
                start = Offset(this.size.width * 0.76f, this.size.height * 0.24f),
                end = Offset(this.size.width * 0.24f, this.size.height * 0.76f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Left and Right slide along the x axis. Every other placement slides along y.
 */
internal fun NativeDrawerPlacement.isHorizontal(): Boolean =
    this == NativeDrawerPlacement.Left || this == NativeDrawerPlacement.Right

/**
 * The when has no else branch, so it must cover every placement. In left-to-right layout, each
 * placement rounds only the two corners away from the edge it is attached to.
 */
internal fun nativeDrawerShape(placement: NativeDrawerPlacement, borderRadius: Dp): Shape =
    when (placement) {
        NativeDrawerPlacement.Right -> RoundedCornerShape(
            topStart = borderRadius,
            bottomStart = borderRadius,
        )
        NativeDrawerPlacement.Left -> RoundedCornerShape(
            topEnd = borderRadius,
            bottomEnd = borderRadius,
        )
        NativeDrawerPlacement.Top -> RoundedCornerShape(
            bottomStart = borderRadius,
            bottomEnd = borderRadius,
        )
        NativeDrawerPlacement.Bottom -> RoundedCornerShape(
            topStart = borderRadius,
            topEnd = borderRadius,
        )
    }

// Horizontal drawers take the full available height, vertical ones the full available width.
internal fun Density.nativeDrawerPanelSize(
    placement: NativeDrawerPlacement,
    width: Dp,
    height: Dp,
    availableSize: IntSize,
): IntSize {
    // Only the dimension along the slide axis comes from the Dp arguments. Height is ignored for
    // horizontal placements and width for vertical ones.
    return if (placement.isHorizontal()) {
        IntSize(width.roundToPx(), availableSize.height)
    } else {
        IntSize(availableSize.width, height.roundToPx())
    }
}

fun nativeDrawerPlacementOffsetForTest(
    placement: NativeDrawerPlacement,
    availableSize: IntSize,
    panelSize: IntSize,
    progress: Float,
    shadowInsetPx: Int,
): IntOffset {
    return NativeDrawerPlacementOffsetCalculator.calculate(
        placement,
        availableSize,
        panelSize,
        progress,
        shadowInsetPx,
    )
}

// Slides the panel out past its edge as progress goes from 1 (open) to 0 (hidden).
internal fun Density.nativeDrawerPanelOffset(
    placement: NativeDrawerPlacement,
    availableSize: IntSize,
    panelSize: IntSize,
    progress: Float,
    shadowInsetPx: Int,
): IntOffset {
    // Clamping keeps out-of-range progress from pushing the panel past fully open or fully hidden.
    // For example, Right with width 1000, panel 300 and progress 0.25 gives hidden 0.75. Then x =
    // 1000 − 300 + 225 = 925, which leaves 75 px on screen before the inset.
    val hiddenProgress = 1f - progress.coerceIn(0f, 1f)
    val x = when (placement) {
        NativeDrawerPlacement.Right ->
            availableSize.width - panelSize.width + (panelSize.width * hiddenProgress).roundToInt()
        NativeDrawerPlacement.Left ->
            -(panelSize.width * hiddenProgress).roundToInt()
        else -> 0
    }
    val y = when (placement) {
        NativeDrawerPlacement.Top ->
            -(panelSize.height * hiddenProgress).roundToInt()
        NativeDrawerPlacement.Bottom ->
            availableSize.height - panelSize.height + (panelSize.height * hiddenProgress).roundToInt()
        else -> 0
    }
    // The inset is subtracted on both axes, including the axis the panel does not slide along.
    return IntOffset(x - shadowInsetPx, y - shadowInsetPx)
}

/**
 * drawWithCache converts the radius to pixels only when the size or density changes, not on every
 * draw.
 */
internal fun Modifier.nativeDrawerBoxShadow(
    blurRadius: Dp,
    color: Color,
): Modifier = drawWithCache {
    val blurPx = blurRadius.toPx()
    onDrawBehind {
        // The rectangle outline sits blurPx outside each edge, and the stroke is centered on that
        // outline. With an 8 px blur the band runs from 12 px to 4 px outside the panel, so it
        // never overlaps the panel.
        val layerSize = Size(
            width = size.width + blurPx * 2f,
            height = size.height + blurPx * 2f,
        )
        drawRect(
            color = color,
            topLeft = Offset(-blurPx, -blurPx),
            size = layerSize,
            style = Stroke(width = blurPx),
        )
    }
}

// Keeps pointer presses on the panel from reaching what lies behind it.
internal fun Modifier.nativeDrawerPanelPointerBarrier(): Modifier =
    // The panel awaits every pointer event without consuming it, so it is the hit target above the
    // mask while its content and resize trigger still get the events.
    pointerInput(Unit, NativeDrawerPanelPointerBarrierHandler)
