/*
 * Draws a faint drop shadow behind a rounded message card by painting translucent black rounded
 * rects under the content, each grown outward and shifted down. The card area is the drawn size
 * minus fixed insets.
 */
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

/**
 * Uses drawBehind, so the shadow sits under the element's own drawing; cornerRadius sets the card
 * corner that each layer enlarges.
 */
internal fun Modifier.nativeMessageSubtleShadow(
    isDark: Boolean,
    cornerRadius: Dp,
): Modifier = drawBehind {
    val horizontalInset = NativeMessageShadowHorizontalInset.toPx()
    val topInset = NativeMessageShadowTopInset.toPx()
    val bottomInset = NativeMessageShadowBottomInset.toPx()
    val cardWidth = size.width - horizontalInset * 2
    val cardHeight = size.height - topInset - bottomInset
    // Skips drawing when the insets leave no positive card area, as on a zero or tiny size.
    if (cardWidth <= 0f || cardHeight <= 0f) return@drawBehind

    // Dark themes get 45% more opacity, so the 0.015 layer draws at about 0.022 alpha.
    val darkBoost = if (isDark) 1.45f else 1.0f
    val radiusPx = cornerRadius.toPx()
    // Stacked faint rounded rects approximate a soft drop shadow.
    val layers = listOf(
        MessageShadowLayer(expand = 5.dp, offsetY = 0.8f.dp, alpha = 0.009f),
        MessageShadowLayer(expand = 4.dp, offsetY = 1.4f.dp, alpha = 0.011f),
        MessageShadowLayer(expand = 3.dp, offsetY = 2.dp, alpha = 0.013f),
        MessageShadowLayer(expand = 1.5f.dp, offsetY = 1.dp, alpha = 0.015f),
    )

    // Layers overlap, so their alphas stack: the area under all four is darkest and fades toward
    // the outer 5dp edge.
    layers.forEach { layer ->
        val expandPx = layer.expand.toPx()
        // With expand 5dp, the rect grows 5dp on every side, width becomes cardWidth plus 10dp,
        // and the corner radius grows by 5dp so the curves stay concentric.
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

/**
 * Holds one layer's outward growth, downward shift and alpha before the dark boost.
 */
private data class MessageShadowLayer(val expand: Dp, val offsetY: Dp, val alpha: Float)
