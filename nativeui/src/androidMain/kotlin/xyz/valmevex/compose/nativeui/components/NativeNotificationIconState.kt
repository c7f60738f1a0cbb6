/*
 * Groups a notification type, a custom-icon flag and a color into one value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

private data class NativeNotificationIconState(
    val type: NativeNotificationType,
    val hasCustomIcon: Boolean,
    val color: Color,
)
