package xyz.valmevex.compose.nativeui.components

import java.awt.SystemTray

/**
 * Whether system notifications may be shown. The desktop reports only Granted or Unsupported.
 */
enum class NativeSystemNotificationPermission {
    Default,
    Granted,
    Denied,
    Unsupported,
}

/**
 * Shows a system notification through the AWT tray. Returns false where it cannot be shown, as on
 * a headless or tray-less machine.
 */
fun nativeNotifySystemNotification(
    title: String,
    content: String,
    type: NativeSystemNotificationType,
): Boolean {
    return NativeSystemNotificationManager.notify(title, content, type)
}

fun nativeSystemNotificationPermission(): NativeSystemNotificationPermission {
    return if (SystemTray.isSupported()) {
        NativeSystemNotificationPermission.Granted
    } else {
        NativeSystemNotificationPermission.Unsupported
    }
}

/**
 * The desktop has no permission dialog, so this reports the current state.
 */
suspend fun nativeRequestSystemNotificationPermission(): NativeSystemNotificationPermission {
    return nativeSystemNotificationPermission()
}
