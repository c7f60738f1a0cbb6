package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal fun Modifier.nativeMessageSubtleShadow(
    isDark: Boolean,
    cornerRadius: Dp,
): Modifier = drawBehind {
    val horizontalInset = NativeMessageShadowHorizontalInset.toPx()
    val topInset = NativeMessageShadowTopInset.toPx()
    val bottomInset = NativeMessageShadowBottomInset.toPx()
    val cardWidth = size.width - horizontalInset * 2
    val cardHeight = size.height - topInset - bottomInset
    // The insets can exceed a small layout, leaving no card area, so nothing is drawn rather than
    // a shadow with negative width or height.
    if (cardWidth <= 0f || cardHeight <= 0f) return@drawBehind

    // On dark backgrounds each alpha is scaled up. For example, the 0.015 layer becomes about
    // 0.022.
    val darkBoost = if (isDark) 1.45f else 1.0f
    val radiusPx = cornerRadius.toPx()
    // Stacked faint rounded rects approximate a soft drop shadow.
    val layers = listOf(
        MessageShadowLayer(expand = 5.dp, offsetY = 0.8f.dp, alpha = 0.009f),
        MessageShadowLayer(expand = 4.dp, offsetY = 1.4f.dp, alpha = 0.011f),
        MessageShadowLayer(expand = 3.dp, offsetY = 2.dp, alpha = 0.013f),
        MessageShadowLayer(expand = 1.5f.dp, offsetY = 1.dp, alpha = 0.015f),
    )

    // Each layer grows the card by its expand on every side and adds the same amount to the corner
    // radius. With an 8dp radius and a 5dp expand, the corners become 13dp and stay concentric
    // with the card.
    layers.forEach { layer ->
        val expandPx = layer.expand.toPx()
        drawRoundRect(
            color = Color.Black.copy(alpha = layer.alpha * darkBoost),
            topLeft = Offset(
                x = horizontalInset - expandPx,
                y = topInset + layer.offsetY.toPx() - expandPx,
            ),
            size = Size(
                width = cardWidth + expandPx * 2,
                height = cardHeight + expandPx * 2,
            ),
            cornerRadius = CornerRadius(radiusPx + expandPx, radiusPx + expandPx),
        )
    }
}

@Composable
private fun NativeMessageCloseButton(
    iconColor: Color,
    hoverColor: Color,
    onClick: () -> Unit,
) {
    // The same source feeds both hoverable and clickable, so the hover and press states below come
    // from one place.
    val interactionSource = remember { MutableInteractionSource() }
    val closeHovered by interactionSource.collectIsHoveredAsState()
    val closePressed by interactionSource.collectIsPressedAsState()
    val closeIconColor by animateColorAsState(
        targetValue = if (closeHovered || closePressed) hoverColor else iconColor,
        animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing),
        label = "NativeMessageCloseIconColor",
    )
    val closeBackground by animateColorAsState(
        targetValue = when {
            // Pressed is checked before hovered because a press usually happens while hovering and
            // should show the stronger tint.
            closePressed -> hoverColor.copy(alpha = 0.16f)
            closeHovered -> hoverColor.copy(alpha = 0.10f)
            else -> Color.Transparent
        },
        animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing),
        label = "NativeMessageCloseBackground",
    )

    Box(
        modifier = Modifier
            .size(24.dp)
            .background(closeBackground, CircleShape)
            .hoverable(interactionSource)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.size(12.dp)) {
            // These values are raw pixels, not dp, so the cross keeps a fixed pixel inset and
            // stroke inside a 12dp canvas whatever the density.
            val inset = 4.2f
            drawLine(
                color = closeIconColor,
                start = Offset(inset, inset),
                end = Offset(size.width - inset, size.height - inset),
                strokeWidth = 1.7f,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = closeIconColor,
                start = Offset(size.width - inset, inset),
                end = Offset(inset, size.height - inset),
                strokeWidth = 1.7f,
                cap = StrokeCap.Round,
            )
        }
    }
}

@Composable
internal fun NativeMessageIconSlot(
    type: NativeMessageType,
    color: Color,
    icon: (@Composable () -> Unit)?,
    spinProps: NativeMessageSpinProps,
) {
    Box(
        modifier = Modifier
            .size(30.dp)
            .border(1.dp, color.copy(alpha = 0.12f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Changing type, color or the presence of a custom icon starts a crossfade.
        Crossfade(
            targetState = NativeMessageIconState(type = type, color = color, hasCustomIcon = icon != null),
            label = "NativeMessageIcon",
        ) { iconState ->
            if (iconState.hasCustomIcon && icon != null) {
                // The custom icon picks up the tint through LocalContentColor.
                CompositionLocalProvider(LocalContentColor provides iconState.color) {
                    icon()
                }
            } else {
                NativeMessageGlyph(iconState.type, iconState.color, spinProps)
            }
        }
    }
}
