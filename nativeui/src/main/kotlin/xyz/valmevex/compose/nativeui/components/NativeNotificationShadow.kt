/*
 * Draws a soft layered drop shadow behind a notification card and supplies its vertical slide
 * transitions. The shadow sizes itself from the node minus fixed insets, then paints four
 * translucent black rounded rects, each grown and shifted from the card. With the same flag value,
 * exit moves toward the edge that entry came from.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal fun Modifier.nativeNotificationShadow(
    isDark: Boolean,
    cornerRadius: Dp,
): Modifier = drawBehind {
    // The horizontal inset is removed from both sides, while the top and bottom insets are applied
    // separately.
    val left = NativeNotificationHorizontalInset.toPx()
    val top = NativeNotificationTopInset.toPx()
    val bottom = NativeNotificationBottomInset.toPx()
    val width = size.width - left * 2
    val height = size.height - top - bottom
    // Nothing is drawn when the insets use up the whole node, which avoids negative rect sizes.
    if (width <= 0f || height <= 0f) return@drawBehind

    // In dark mode each layer's alpha is scaled by 1.45, so 0.010f becomes 0.0145f.
    val shadowAlphaBoost = if (isDark) 1.45f else 1f
    val radius = cornerRadius.toPx()
    // Stacked translucent rounded rects approximate a soft drop shadow.
    listOf(
        NotificationShadowLayer(expand = 8.dp, offsetY = 2.dp, alpha = 0.010f),
        NotificationShadowLayer(expand = 6.dp, offsetY = 4.dp, alpha = 0.012f),
        NotificationShadowLayer(expand = 4.dp, offsetY = 6.dp, alpha = 0.014f),
        NotificationShadowLayer(expand = 2.dp, offsetY = 2.dp, alpha = 0.016f),
    ).forEach { layer ->
        val expand = layer.expand.toPx()
        // At density 1 the first layer starts at (left - 8, top - 6), measures width + 16 by
        // height + 16, and uses radius + 8, so it stays concentric with the card.
        drawRoundRect(
            color = Color.Black.copy(alpha = layer.alpha * shadowAlphaBoost),
            topLeft = Offset(
                x = left - expand,
                y = top + layer.offsetY.toPx() - expand,
            ),
            size = Size(
                width = width + expand * 2,
                height = height + expand * 2,
            ),
            cornerRadius = CornerRadius(radius + expand),
        )
    }
}

/**
 * A lambda of -it starts the content one full height above its place, so it slides down into view.
 */
internal fun nativeNotificationEnterTransition(fromTop: Boolean): EnterTransition =
    if (fromTop) slideInVertically { -it } else slideInVertically { it }

internal fun nativeNotificationExitTransition(fromTop: Boolean): ExitTransition =
    if (fromTop) slideOutVertically { -it } else slideOutVertically { it }

/**
 * alpha is the opacity before the dark-mode boost.
 */
private data class NotificationShadowLayer(val expand: Dp, val offsetY: Dp, val alpha: Float)
