/*
 * Provides the close button shown on notifications and the enter and exit animations a
 * notification uses, chosen by its placement. The button feeds one interaction source to its click
 * handling and to two animated colors, so hover and press drive both the icon tint and a
 * translucent background. Each transition combines a vertical expand or shrink, a fade, and either
 * a horizontal slide or a scale, all on 300 ms tweens so the parts finish together. Exit mirrors
 * enter, swapping the decelerating curve for an accelerating one.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Standard curve shared by size, fade and color changes; the next two are the accelerating curve
 * used on exit and the decelerating curve used on entry.
 */
private val NotificationEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
private val NotificationEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)
private val NotificationEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)
/**
 * Horizontally centered origins on the top or bottom edge, so centered notifications scale toward
 * the screen edge they sit against.
 */
private val NativeNotificationTopOrigin = TransformOrigin(0.5f, 0f)
private val NativeNotificationBottomOrigin = TransformOrigin(0.5f, 1f)

@Composable
internal fun NativeNotificationCloseButton(
    baseColor: Color,
    hoverColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    // Remembered so the same source survives recomposition; a new one each time would drop the
    // current hover and press state.
    val closeInteraction = remember { MutableInteractionSource() }
    val closeHovered by closeInteraction.collectIsHoveredAsState()
    val closePressed by closeInteraction.collectIsPressedAsState()
    // Hover and press both select hoverColor, and changes between the two colors are animated
    // rather than instant.
    val closeIconColor by animateColorAsState(
        targetValue = if (closeHovered || closePressed) hoverColor else baseColor,
        animationSpec = tween(300, easing = NotificationEasing),
        label = "nativeNotificationCloseIcon",
    )
    val closeBackground by animateColorAsState(
        targetValue = when {
            closePressed -> if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f)
            closeHovered -> if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f)
            else -> Color.Transparent
        },
        animationSpec = tween(300, easing = NotificationEasing),
        label = "nativeNotificationCloseBackground",
    )

    // The indication is null, so the animated background and icon color are the only click
    // feedback.
    Box(
        modifier = modifier
            .size(20.dp)
            .background(closeBackground, RoundedCornerShape(metrics.radiusSmall))
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(interactionSource = closeInteraction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A 16 dp icon centered in the 20 dp box leaves 2 dp on each side.
        Canvas(Modifier.size(16.dp)) {
            drawCloseIcon(closeIconColor)
        }
    }
}

/**
 * Forwards shadowSize as the corner radius of the overload that takes named isDark and
 * cornerRadius arguments.
 */
internal fun Modifier.nativeNotificationShadow(shadowSize: Dp, isDark: Boolean): Modifier =
    nativeNotificationShadow(isDark = isDark, cornerRadius = shadowSize)

/**
 * Bottom placements expand upward from their bottom edge and others downward from the top; clip is
 * off so the shadow is not cut during the animation.
 */
internal fun nativeNotificationEnterTransition(placement: NativeNotificationPlacement): EnterTransition =
    expandVertically(
        animationSpec = tween(300, easing = NotificationEasing),
        expandFrom = if (placement.isBottomPlacement()) Alignment.Bottom else Alignment.Top,
        clip = false,
    ) + fadeIn(tween(300, easing = NotificationEasing), initialAlpha = 0f) +
        when (placement) {
            // The offset lambda returns minus the full width, so the notification starts entirely
            // off to the left of its slot.
            NativeNotificationPlacement.TopLeft,
            NativeNotificationPlacement.BottomLeft ->
                slideInHorizontally(tween(300, easing = NotificationEaseOut)) { -it }

            // A positive full-width offset starts the notification entirely to the right.
            NativeNotificationPlacement.TopRight,
            NativeNotificationPlacement.BottomRight ->
                slideInHorizontally(tween(300, easing = NotificationEaseOut)) { it }

            // Centered placements have no side to slide from, so they grow from 85% scale anchored
            // at their edge.
            NativeNotificationPlacement.Top,
            NativeNotificationPlacement.Bottom ->
                scaleIn(
                    animationSpec = tween(300, easing = NotificationEaseOut),
                    initialScale = 0.85f,
                    transformOrigin = if (placement == NativeNotificationPlacement.Bottom) {
                        NativeNotificationBottomOrigin
                    } else {
                        NativeNotificationTopOrigin
                    },
                )
        }

/**
 * Reverses the enter transition: bottom placements collapse toward their bottom edge, others
 * toward the top.
 */
internal fun nativeNotificationExitTransition(placement: NativeNotificationPlacement): ExitTransition =
    shrinkVertically(
        animationSpec = tween(300, easing = NotificationEasing),
        shrinkTowards = if (placement.isBottomPlacement()) Alignment.Bottom else Alignment.Top,
        clip = false,
    ) + fadeOut(tween(300, easing = NotificationEasing), targetAlpha = 0f) +
        when (placement) {
            // Left placements leave by moving a full width to the left, accelerating as they go.
            NativeNotificationPlacement.TopLeft,
            NativeNotificationPlacement.BottomLeft ->
                slideOutHorizontally(tween(300, easing = NotificationEaseIn)) { -it }

            NativeNotificationPlacement.TopRight,
            NativeNotificationPlacement.BottomRight ->
                slideOutHorizontally(tween(300, easing = NotificationEaseIn)) { it }

            // Centered placements shrink to 85% around the same edge origin used when entering.
            NativeNotificationPlacement.Top,
            NativeNotificationPlacement.Bottom ->
                scaleOut(
                    animationSpec = tween(300, easing = NotificationEaseIn),
                    targetScale = 0.85f,
                    transformOrigin = if (placement == NativeNotificationPlacement.Bottom) {
                        NativeNotificationBottomOrigin
                    } else {
                        NativeNotificationTopOrigin
                    },
                )
        }
