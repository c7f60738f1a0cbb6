/*
 * Connects the common system-notification functions to Android. The factory builds a bridge from a
 * Context, stores it in a file-level variable and registers its channel. The three actual
 * functions then hand off to whichever bridge was stored last, returning false or Unsupported
 * while none exists. The bridge reads permission state, posts notifications through
 * NotificationManagerCompat with rising ids, and asks for POST_NOTIFICATIONS on Android 13+ only
 * while its activity can still be reached.
 */
package xyz.valmevex.compose.nativeui.components

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

fun NativeAndroidSystemNotificationBridge(
    context: Context,
    channelId: String = NativeAndroidNotificationDefaultChannelId,
    channelName: String = NativeAndroidNotificationDefaultChannelName,
    channelDescription: String? = null,
    smallIconResId: Int? = null,
): NativeAndroidSystemNotificationHandle {
    // Only the application context is kept for the bridge's lifetime, and the activity is held
    // weakly, so the stored bridge does not hold an activity strongly; if applicationContext is
    // null the given context is used.
    val appContext = context.applicationContext ?: context
    val activity = context as? Activity
    // The icon is chosen in order: the explicit id, then the app's own icon when it is not 0 (no
    // icon set), then the platform info drawable.
    val resolvedIconResId = smallIconResId
        ?: appContext.applicationInfo.icon.takeIf { it != 0 }
        ?: android.R.drawable.ic_dialog_info
    val bridge = NativeAndroidSystemNotificationBridgeState(
        context = appContext,
        activity = activity?.let(::WeakReference),
        channelId = channelId,
        channelName = channelName,
        channelDescription = channelDescription,
        smallIconResId = resolvedIconResId,
    )
    // Each call replaces any earlier bridge, so the latest context and channel settings win.
    nativeAndroidSystemNotificationBridge = bridge
    bridge.ensureChannel()
    return NativeAndroidSystemNotificationHandle(bridge)
}

actual fun nativeNotifySystemNotification(
    title: String,
    content: String,
    type: NativeSystemNotificationType,
): Boolean {
    return nativeAndroidSystemNotificationBridge?.notify(title, content, type) ?: false
}

actual fun nativeSystemNotificationPermission(): NativeSystemNotificationPermission {
    return nativeAndroidSystemNotificationBridge?.permission()
        ?: NativeSystemNotificationPermission.Unsupported
}

actual suspend fun nativeRequestSystemNotificationPermission(): NativeSystemNotificationPermission {
    return nativeAndroidSystemNotificationBridge?.requestPermission()
        ?: NativeSystemNotificationPermission.Unsupported
}

internal class NativeAndroidSystemNotificationBridgeState(
    private val context: Context,
    private val activity: WeakReference<Activity>?,
    private val channelId: String,
    private val channelName: String,
    private val channelDescription: String?,
    private val smallIconResId: Int,
) {
    /**
     * Each posted notification takes the next id, so later ones do not replace earlier ones: the
     * first uses 10,000, the next 10,001.
     */
    private var nextNotificationId: Int = 10_000

    /**
     * Below Android 13 there is no runtime notification permission, so only the app-level enabled
     * flag counts; from 13 on, both the flag and POST_NOTIFICATIONS must hold for Granted.
     */
    fun permission(): NativeSystemNotificationPermission {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return enabled()
        }
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        if (!notificationsEnabled) {
            return NativeSystemNotificationPermission.Denied
        }
        val permitted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        return if (permitted) {
            NativeSystemNotificationPermission.Granted
        } else {
            NativeSystemNotificationPermission.Denied
        }
    }

    fun requestPermission(): NativeSystemNotificationPermission {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return permission()
        }
        // With no activity, or once it has been collected, no request can be shown and the current
        // state is returned.
        val currentActivity = activity?.get() ?: return permission()
        // The system dialog answers asynchronously; the state as of now is reported.
        ActivityCompat.requestPermissions(
            currentActivity,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            NativeAndroidNotificationPermissionRequestCode,
        )
        return permission()
    }

    fun notify(
        title: String,
        content: String,
        type: NativeSystemNotificationType,
    ): Boolean {
        // None never posts anything.
        if (type == NativeSystemNotificationType.None) return false
        if (enabled() != NativeSystemNotificationPermission.Granted) return false
        // The channel is registered again before every post, so it exists even if it was removed
        // after the factory ran.
        ensureChannel()

        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return false

        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIconResId)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setPriority(type.toAndroidPriority())
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .build()

        // Post-increment: this notification uses the current id and the counter moves one ahead.
        manager.notify(nextNotificationId++, notification)
        return true
    }

    fun ensureChannel() {
        // Notification channels exist only from Android 8.0, so older versions skip registration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return
        // The description is set only when one was given; otherwise the channel has none.
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            channelDescription?.let { description = it }
        }
        manager.createNotificationChannel(channel)
    }

    private fun enabled(): NativeSystemNotificationPermission {
        val manager = NotificationManagerCompat.from(context)
        return if (manager.areNotificationsEnabled()) {
            NativeSystemNotificationPermission.Granted
        } else {
            NativeSystemNotificationPermission.Denied
        }
    }

}

/**
 * Below Android 8.0 this priority sets how prominent the notification is; from 8.0 the channel's
 * importance decides. Warning and Error map to the same level.
 */
private fun NativeSystemNotificationType.toAndroidPriority(): Int {
    return when (this) {
        NativeSystemNotificationType.None -> NotificationCompat.PRIORITY_LOW
        NativeSystemNotificationType.Info -> NotificationCompat.PRIORITY_DEFAULT
        NativeSystemNotificationType.Warning -> NotificationCompat.PRIORITY_HIGH
        NativeSystemNotificationType.Error -> NotificationCompat.PRIORITY_HIGH
    }
}

/**
 * Null until the factory runs; all three actual functions read it.
 */
private var nativeAndroidSystemNotificationBridge: NativeAndroidSystemNotificationBridgeState? = null

private const val NativeAndroidNotificationDefaultChannelId = "nativeui_system_notifications"

private const val NativeAndroidNotificationDefaultChannelName = "NativeUI"

/**
 * Tags the POST_NOTIFICATIONS request so its result can be matched in the activity's permission
 * callback.
 */
private const val NativeAndroidNotificationPermissionRequestCode = 20_053
