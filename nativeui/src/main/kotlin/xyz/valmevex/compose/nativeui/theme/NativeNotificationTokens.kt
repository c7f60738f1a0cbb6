package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Notification 组件 Token。
 */
@Immutable
data class NativeNotificationTokens(
    val default: NativeNotificationTypeTokens,
    val info: NativeNotificationTypeTokens,
    val success: NativeNotificationTypeTokens,
    val warning: NativeNotificationTypeTokens,
    val error: NativeNotificationTypeTokens,
    val closeIcon: Color,
    val closeIconHover: Color,
)
