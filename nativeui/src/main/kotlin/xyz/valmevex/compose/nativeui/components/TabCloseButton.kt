/*
 * Draws a small close "X" button for a tab and calls onClick when it is clicked. One interaction
 * source drives both the hover and pressed state and the clickable modifier, so the same pointer
 * events control both animated colors. Each color depends on the state, with pressed taking
 * precedence over hover, and on whether the theme palette is dark. Color changes animate over the
 * theme's fast duration. The canvas then strokes two crossing diagonals through its center.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared easing for both color animations, so the glyph and its background move in step.
 */
private val NaiveTabsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Dark-theme colors are all opaque white, and their visible strength comes only from the separate
 * alpha applied through copy. For example, the base glyph is white at 0.52 opacity, and the
 * pressed glyph uses that same alpha.
 */
private const val TabCloseButtonBaseColor       = 0xFFFFFFFF.toInt()
private const val TabCloseButtonBaseAlpha       = 0.52f
private const val TabCloseButtonHoverColor      = 0xFFFFFFFF.toInt()
private const val TabCloseButtonHoverAlpha      = 0.72f
private const val TabCloseButtonPressedColor    = 0xFFFFFFFF.toInt()
private const val TabCloseButtonPressedAlpha    = 0.52f
private const val TabCloseButtonHoverBgColor    = 0xFFFFFFFF.toInt()
private const val TabCloseButtonHoverBgAlpha    = 0.12f
private const val TabCloseButtonPressedBgColor  = 0xFFFFFFFF.toInt()
private const val TabCloseButtonPressedBgAlpha  = 0.08f

/**
 * Light-theme glyph colors are used opaque, with no alpha. Only the light backgrounds get alpha.
 * Those are black, and pressed (0.13) is stronger than hover (0.09), the reverse of the dark-theme
 * order (0.08 below 0.12).
 */
private const val TabCloseButtonBaseColorLight     = 0xFF595959.toInt()
private const val TabCloseButtonHoverColorLight    = 0xFF262626.toInt()
private const val TabCloseButtonPressedColorLight  = 0xFF595959.toInt()
private const val TabCloseButtonHoverBgColorLight   = 0xFF000000.toInt()
private const val TabCloseButtonHoverBgAlphaLight   = 0.09f
private const val TabCloseButtonPressedBgColorLight = 0xFF000000.toInt()
private const val TabCloseButtonPressedBgAlphaLight = 0.13f

@Composable
internal fun TabCloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette  = NativeThemeDefaults.palette
    val motion   = NativeThemeDefaults.motion
    // Remembered so the same source survives recomposition. It must also be the one passed to
    // clickable below, since that is what emits the hover and press interactions these states
    // collect.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()

    val xColor by animateColorAsState(
        targetValue = when {
            isPressed -> if (palette.isDark)
                Color(TabCloseButtonPressedColor).copy(alpha = TabCloseButtonPressedAlpha)
            else Color(TabCloseButtonPressedColorLight)
            isHovered -> if (palette.isDark)
                Color(TabCloseButtonHoverColor).copy(alpha = TabCloseButtonHoverAlpha)
            else Color(TabCloseButtonHoverColorLight)
            else -> if (palette.isDark)
                Color(TabCloseButtonBaseColor).copy(alpha = TabCloseButtonBaseAlpha)
            else Color(TabCloseButtonBaseColorLight)
        },
        animationSpec = tween(durationMillis = motion.durationFast, easing = NaiveTabsEasing),
        label = "tabCloseColor",
    )

    val bgColor by animateColorAsState(
        targetValue = when {
            isPressed -> if (palette.isDark)
                Color(TabCloseButtonPressedBgColor).copy(alpha = TabCloseButtonPressedBgAlpha)
            else Color(TabCloseButtonPressedBgColorLight).copy(alpha = TabCloseButtonPressedBgAlphaLight)
            isHovered -> if (palette.isDark)
                Color(TabCloseButtonHoverBgColor).copy(alpha = TabCloseButtonHoverBgAlpha)
            else Color(TabCloseButtonHoverBgColorLight).copy(alpha = TabCloseButtonHoverBgAlphaLight)
            else -> Color.Transparent
        },
        animationSpec = tween(durationMillis = motion.durationFast, easing = NaiveTabsEasing),
        label = "tabCloseBackground",
    )

    // The clip keeps both the drawing and the click area inside the 3dp rounded corners.
    // indication = null turns off the default press effect, which leaves the animated bgColor as
    // the only visual feedback.
    Canvas(
        modifier = modifier
            .size(18.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(bgColor, RoundedCornerShape(3.dp))
            .clickable(interactionSource = interactionSource, indication = null) { onClick() }
            .pointerHoverIcon(PointerIcon.Hand),
    ) {
        // The center is taken from the canvas size in pixels. The arm of 4f is also in pixels, not
        // dp, so the X spans 8 px on any density while the 18dp box scales.
        val cx = size.width / 2f
        val cy = size.height / 2f
        val arm = 4f
        // Top-left to bottom-right diagonal. Round caps extend each end by half of the 1 px
        // stroke.
        drawLine(
            color       = xColor,
            start       = Offset(cx - arm, cy - arm),
            end         = Offset(cx + arm, cy + arm),
            strokeWidth = 1f,
            cap         = StrokeCap.Round,
        )
        // Top-right to bottom-left diagonal, crossing the first one at the center point.
        drawLine(
            color       = xColor,
            start       = Offset(cx + arm, cy - arm),
            end         = Offset(cx - arm, cy + arm),
            strokeWidth = 1f,
            cap         = StrokeCap.Round,
        )
    }
}
