/*
 * Notification severities, each mapped one-to-one onto an AWT TrayIcon.MessageType.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeSystemNotificationType {
    None,
    Info,
    Warning,
    Error,
}
