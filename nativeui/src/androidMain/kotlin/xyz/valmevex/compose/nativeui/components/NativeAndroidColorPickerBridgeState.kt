package xyz.valmevex.compose.nativeui.components

import android.app.Activity
import java.lang.ref.WeakReference

/** Holds the installed Android color picker bridge state. */
class NativeAndroidColorPickerBridgeState(
    private val activity: WeakReference<Activity>?,
) {
    /**
     * Runs the Android color picker call on the host activity and passes the selection to [onSelected].
     * Reports null right away when no live activity is available.
     */
    fun showChooser(
        title: String,
        red: Int,
        green: Int,
        blue: Int,
        onSelected: (NativeColorPickerPlatformColor?) -> Unit,
    ) {
        // Weak reference, so this state never keeps a gone activity alive.
        val host = activity?.get()
        // A finishing or destroyed activity cannot host the picker, so the caller is answered with
        // null.
        if (host == null || host.isFinishing || host.isDestroyed) {
            onSelected(null)
            return
        }

        // Runs at once if already on the UI thread, otherwise posts there.
        host.runOnUiThread {
            nativeAndroidShowColorChooser(
                activity = host,
                title = title,
                red = red,
                green = green,
                blue = blue,
                onSelected = onSelected,
            )
        }
    }
}
