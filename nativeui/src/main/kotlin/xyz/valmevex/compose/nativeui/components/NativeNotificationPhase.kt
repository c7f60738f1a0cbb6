/*
 * Lifecycle phases of a notification node; runExitCleanup acts only on Exiting.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeNotificationPhase {
    Visible,
    Exiting,
}
