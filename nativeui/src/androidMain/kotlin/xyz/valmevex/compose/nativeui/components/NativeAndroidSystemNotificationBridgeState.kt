/*
 * Posts Android system notifications and reports whether the app may post them. permission()
 * answers Granted below API 33 and otherwise checks POST_NOTIFICATIONS. requestPermission() asks
 * through the held activity, if it is still alive. notify() checks permission first, creates the
 * channel on API 26+, builds a notification whose tap opens the app's launch activity, and posts
 * it. Each post takes a fresh id from a shared atomic counter, so a new notification never
 * replaces an earlier one from this state.
 */
package xyz.valmevex.compose.nativeui.components

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

class NativeAndroidSystemNotificationBridgeState internal constructor(
    private val appContext: Context,
    private val activity: WeakReference<Activity>?,
    private val channelId: String,
    private val channelName: String,
    private val channelDescription: String?,
    private val smallIconResId: Int,
) {
    /**
     * Ids come from incrementAndGet, so the first posted id is 1801; being atomic, concurrent
     * notify calls still get distinct ids.
     */
    private val nextNotificationId = AtomicInteger(1800)

    fun permission(): NativeSystemNotificationPermission {
        // Below API 33 posting needs no runtime permission, so nothing is checked.
        if (Build.VERSION.SDK_INT < 33) return NativeSystemNotificationPermission.Granted
        return if (
            appContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        ) {
            NativeSystemNotificationPermission.Granted
        } else {
            NativeSystemNotificationPermission.Denied
        }
    }

    fun requestPermission(): NativeSystemNotificationPermission {
        if (Build.VERSION.SDK_INT < 33) return NativeSystemNotificationPermission.Granted
        if (permission() == NativeSystemNotificationPermission.Granted) {
            return NativeSystemNotificationPermission.Granted
        }
        // Gives Denied when no activity was supplied or it has been garbage collected, since a
        // permission dialog needs an activity.
        val itr = activity?.get() ?: return NativeSystemNotificationPermission.Denied
        itr.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 20053)
        // Default means the dialog was launched; the user's answer arrives later in the activity's
        // onRequestPermissionsResult, not here.
        return NativeSystemNotificationPermission.Default
    }

    fun notify(
        title: String,
        content: String,
        type: NativeSystemNotificationType,
    ): Boolean {
        if (permission() != NativeSystemNotificationPermission.Granted) return false
        // Any exception while building or posting is caught and reported as false.
        return runCatching {
            ensureChannel()
            val manager = notificationManager()
            // From API 26 the builder must name a channel; older releases use the channel-less
            // constructor.
            val builder = if (Build.VERSION.SDK_INT >= 26) {
                Notification.Builder(appContext, channelId)
            } else {
                @Suppress("DEPRECATION")
                Notification.Builder(appContext)
            }
                .setSmallIcon(smallIconResId)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(Notification.BigTextStyle().bigText(content))
                .setAutoCancel(true)
                .setShowWhen(true)
                .setPriority(type.toAndroidPriority())
                .setCategory(Notification.CATEGORY_STATUS)
                .setColor(0xFF18A058.toInt())
                .setContentIntent(createLaunchPendingIntent())
            // For None, setDefaults(0) turns off the builder's default sound, vibration and
            // lights.
            if (type == NativeSystemNotificationType.None) {
                @Suppress("DEPRECATION")
                builder.setDefaults(0)
            }
            manager.notify(nextNotificationId.incrementAndGet(), builder.build())
            true
        }.getOrDefault(false)
    }

    /**
     * Recreating a channel with an existing id keeps its importance and only updates name and
     * description, so this can run before every post.
     */
    fun ensureChannel() {
        if (Build.VERSION.SDK_INT < 26) return
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = channelDescription
            enableLights(true)
        }
        notificationManager().createNotificationChannel(channel)
    }

    private fun notificationManager(): NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns null when the package has no launch intent, and the notification then has no tap
     * action; request code 0 with FLAG_UPDATE_CURRENT makes all posts share one PendingIntent.
     */
    private fun createLaunchPendingIntent(): PendingIntent? {
        val launchIntent = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)
            ?: return null
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(appContext, 0, launchIntent, flags)
    }
}
