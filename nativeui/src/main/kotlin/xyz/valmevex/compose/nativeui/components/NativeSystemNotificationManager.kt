/*
 * Shows desktop notifications through one lazily created AWT tray icon. The first notify call
 * draws a 16x16 image, adds the icon to the system tray and caches it, and later calls reuse it.
 * An unsupported tray or any failure yields false rather than an exception.
 */
package xyz.valmevex.compose.nativeui.components

import java.awt.Color
import java.awt.Graphics2D
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.image.BufferedImage

/**
 * Desktop system-level notification manager via AWT TrayIcon.displayMessage.
 *
 * Notes:
 * - This manager is best-effort: any failure makes [notify] return false instead of throwing.
 */
internal object NativeSystemNotificationManager {
    /**
     * Set only after tray.add succeeds, so a failed add leaves it null and the next call retries.
     */
    private var trayIcon: TrayIcon? = null

    /**
     * Synchronizing on the object serializes calls, so two concurrent first calls cannot add two
     * icons.
     */
    @Synchronized
    fun notify(title: String, content: String, type: NativeSystemNotificationType = NativeSystemNotificationType.Info): Boolean {
        return try {
            if (!SystemTray.isSupported()) return false
            val tray = SystemTray.getSystemTray()
            val icon = trayIcon ?: createTrayIcon().also {
                tray.add(it)
                trayIcon = it
            }
            icon.displayMessage(title, content, type.toTrayType())
            true
        } catch (e: Throwable) {
            false
        }
    }

    private fun NativeSystemNotificationType.toTrayType(): TrayIcon.MessageType = when (this) {
        NativeSystemNotificationType.None -> TrayIcon.MessageType.NONE
        NativeSystemNotificationType.Info -> TrayIcon.MessageType.INFO
        NativeSystemNotificationType.Warning -> TrayIcon.MessageType.WARNING
        NativeSystemNotificationType.Error -> TrayIcon.MessageType.ERROR
    }

    private fun createTrayIcon(): TrayIcon {
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics()
        drawIcon(g)
        g.dispose()
        return TrayIcon(image, "NativeUI System Notification").apply {
            isImageAutoSize = true
            toolTip = "NativeUI"
        }
    }

    /**
     * Draws a rounded green square with a centered white dot, since the 6x6 oval spans pixels 5 to
     * 11 of 16.
     */
    private fun drawIcon(g: Graphics2D) {
        g.color = Color(24, 160, 88)
        g.fillRoundRect(0, 0, 16, 16, 6, 6)
        g.color = Color(255, 255, 255)
        g.fillOval(5, 5, 6, 6)
    }
}
