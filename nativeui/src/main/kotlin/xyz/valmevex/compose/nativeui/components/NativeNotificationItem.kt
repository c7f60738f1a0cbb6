/*
 * Describes one notification as an immutable value: text fields, a type, timing and closing flags,
 * optional composable slots and lifecycle callbacks, nearly all defaulting to null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * As a data class, equality covers every field and lambdas compare by reference, so items built
 * with fresh lambdas differ even with equal ids.
 */
data class NativeNotificationItem(
    val id: Long = 0L,
    val title: String? = null,
    val description: String? = null,
    val content: String? = null,
    val type: NativeNotificationType = NativeNotificationType.Default,
    val closable: Boolean? = null,
    val durationMillis: Long? = null,
    val keepAliveOnHover: Boolean? = null,
    val showIcon: Boolean = true,
    val icon: (@Composable () -> Unit)? = null,
    val avatar: (@Composable () -> Unit)? = null,
    val meta: (@Composable () -> Unit)? = null,
    val action: (@Composable RowScope.() -> Unit)? = null,
    val renderDescription: (@Composable ColumnScope.() -> Unit)? = null,
    val renderContent: (@Composable ColumnScope.() -> Unit)? = null,
    val onBeforeClose: (() -> Boolean)? = null,
    val onClose: (() -> Unit)? = null,
    val onLeave: (() -> Unit)? = null,
    val onAfterEnter: (() -> Unit)? = null,
    val onAfterLeave: (() -> Unit)? = null,
)
