/*
 * Pairs a notification item with its lifecycle phase, which starts as Visible.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeNotificationNode(
    val item: NativeNotificationItem,
    val phase: NativeNotificationPhase = NativeNotificationPhase.Visible,
)
