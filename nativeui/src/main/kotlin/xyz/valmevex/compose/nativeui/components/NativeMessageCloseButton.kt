/*
 * Draws the close control for native message popups and a helper modifier that paints a faint
 * shadow under message content. The button reads the palette and metrics from NativeThemeDefaults.
 * One remembered MutableInteractionSource is passed to clickable, and its hovered and pressed
 * flags choose target colors for the icon and the backdrop. Both colors then animate over 300ms
 * with the same cubic easing, and the Canvas redraws the cross in the current animated icon color.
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Both color animations share this curve, with control points (0.4, 0), (0.2, 1), so changes start
 * slowly and settle gently.
 */
private val MessageEaseInOut = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

// 在内容下方绘制一层轻微的阴影
internal fun Modifier.nativeMessageSubtleShadow(cornerRadius: Dp, isDark: Boolean): Modifier = drawBehind {
    // The radius is converted to pixels inside the draw scope, so the current density applies at
    // draw time.
    val radius = cornerRadius.toPx()
    // The rect has the content's size but is shifted down by 1dp, so only a thin sliver shows
    // below the bottom edge and corners; dark themes use alpha 0.32 instead of 0.08.
    drawRoundRect(
        color = if (isDark) Color.Black.copy(alpha = 0.32f) else Color.Black.copy(alpha = 0.08f),
        topLeft = Offset(0f, 1.dp.toPx()),
        size = size,
        cornerRadius = CornerRadius(radius, radius)
    )
}

@Composable
internal fun NativeMessageCloseButton(
    baseColor: Color,
    hoverColor: Color,
    onClick: () -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics

    // Remembered so the same source survives recomposition; the clickable below writes hover and
    // press interactions into it.
    val closeInteractionSource = remember { MutableInteractionSource() }
    val closeHovered by closeInteractionSource.collectIsHoveredAsState()
    val closePressed by closeInteractionSource.collectIsPressedAsState()

    // 目标颜色：按下 = base, 悬浮 = hover, 默认 = base
    val targetIconColor = when {
        // Pressed is checked before hovered, so pressing while hovering returns the icon to
        // baseColor, and only hovering without pressing shows hoverColor.
        closePressed -> baseColor
        closeHovered -> hoverColor
        else -> baseColor
    }
    // 背景色：按下/悬浮时半透明遮罩
    val targetBackground = when {
        // Press also wins here; in dark theme the pressed overlay (0.08) is fainter than hover
        // (0.12), while in light theme it is stronger (0.13 vs 0.09).
        closePressed -> if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f)
        closeHovered -> if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f)
        else -> Color.Transparent
    }

    // icon: color 300ms ease-in-out
    // background: background-color 300ms ease-in-out
    val closeIconColor = animateColorAsState(
        targetValue = targetIconColor,
        animationSpec = tween(
            durationMillis = 300,
            easing = MessageEaseInOut
        ),
        label = "nativeMessageCloseIconColor"
    )
    // When the state flips mid-transition, the animation retargets from its current color rather
    // than jumping.
    val closeBackground = animateColorAsState(
        targetValue = targetBackground,
        animationSpec = tween(
            durationMillis = 300,
            easing = MessageEaseInOut
        ),
        label = "nativeMessageCloseBackground"
    )

    val closeButtonSize = 16.dp
    val closeIconSize = 16.dp

    // indication = null removes the default ripple, so only the animated backdrop shows
    // interaction. The inner requiredSize(20.dp) ignores this 16dp constraint and overflows 2dp on
    // each side, centered, without growing layout or the click area.
    Box(
        modifier = Modifier
            .size(closeButtonSize)
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(
                interactionSource = closeInteractionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // 关闭按钮背景
        Box(
            modifier = Modifier
                .requiredSize(20.dp)
                .background(
                    color = closeBackground.value,
                    shape = RoundedCornerShape(metrics.radiusSmall)
                ),
            contentAlignment = Alignment.Center
        ) {
            // 手绘叉号
            Canvas(modifier = Modifier.size(closeIconSize)) {
                // With a 16dp canvas, inset is 1.6dp and drawSize 12.8dp, so each stroke runs
                // between 1.6dp and 14.4dp on both axes, and round caps add 0.6dp at each end.
                val lineWidth = 1.2.dp.toPx()
                val inset = size.width * 0.1f
                val drawSize = size.width - inset * 2

                // 左上→右下
                drawLine(
                    color = closeIconColor.value,
                    start = Offset(inset, inset),
                    end = Offset(inset + drawSize, inset + drawSize),
                    strokeWidth = lineWidth,
                    cap = StrokeCap.Round
                )
                // 右上→左下
                drawLine(
                    color = closeIconColor.value,
                    start = Offset(inset + drawSize, inset),
                    end = Offset(inset, inset + drawSize),
                    strokeWidth = lineWidth,
                    cap = StrokeCap.Round
                )
            }
        }
    }
}
