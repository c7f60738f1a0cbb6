package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

/**
 * 通知图标解析结果。
 *
 * ### 字段
 *
 * - `type`：通知语义类型；
 * - `hasCustomIcon`：标记是否显式提供了自定义图标；
 * - `color`：该条通知应使用的图标主色。
 */
internal data class NativeNotificationIconState(
    val type: NativeNotificationType,
    val hasCustomIcon: Boolean,
    val color: Color,
)
