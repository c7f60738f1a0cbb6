/*
 * Holds shared easing curves, a transition duration, scale pivots and layout sizes for native
 * notifications, along with a remembered host state and a lookup from notification type to its
 * token set. The host state is created once per composition position, so recompositions keep the
 * same instance.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeNotificationTokens
import xyz.valmevex.compose.nativeui.theme.NativeNotificationTypeTokens

/**
 * Same control points as Compose's FastOutSlowInEasing.
 */
private val NotificationEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private val NotificationEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

private val NotificationEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

private const val NativeNotificationTransitionMillis = 300

/**
 * Pivot at top center, so scaling about it keeps the top edge fixed.
 */
private val NativeNotificationTopOrigin = TransformOrigin(pivotFractionX = 0.5f, pivotFractionY = 0f)

/**
 * Pivot at bottom center, keeping the bottom edge fixed while scaling.
 */
private val NativeNotificationBottomOrigin = TransformOrigin(pivotFractionX = 0.5f, pivotFractionY = 1f)

internal val NativeNotificationWidth = 365.dp

internal val NativeNotificationHorizontalInset = 9.dp

internal val NativeNotificationTopInset = 3.dp

internal val NativeNotificationBottomInset = 8.dp

/** Remembers a [NativeNotificationHostState] across recompositions. */
@Composable
public fun rememberNativeNotificationHostState(): NativeNotificationHostState =
    remember { NativeNotificationHostState() }

internal fun notificationTokensOf(
    type: NativeNotificationType,
    tokens: NativeNotificationTokens,
): NativeNotificationTypeTokens = when (type) {
    NativeNotificationType.Default -> tokens.default
    // Loading has no token set of its own and shares the info tokens.
    NativeNotificationType.Info,
    NativeNotificationType.Loading -> tokens.info
    NativeNotificationType.Success -> tokens.success
    NativeNotificationType.Warning -> tokens.warning
    NativeNotificationType.Error -> tokens.error
}
