/*
 * Starts file selection by launching NativeUploadPickerActivity with the request settings as
 * extras, keyed by a request id that ties the result back to onSelected.
 */
package xyz.valmevex.compose.nativeui.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

class NativeAndroidUploadBridgeState internal constructor(
    internal val appContext: Context,
    private val activity: WeakReference<Activity>?,
) {
    fun chooseFiles(
        title: String,
        multiple: Boolean,
        directory: Boolean,
        accept: String?,
        onSelected: (List<NativeUploadPlatformFile>) -> Unit,
    ) {
        // The id is passed both in the intent and to the failure path below, so every outcome
        // refers to the same registered callback.
        val requestId = nativeAndroidUploadRegisterCallback(onSelected)
        val intent = Intent(appContext, NativeUploadPickerActivity::class.java)
            .putExtra("nativeui.upload.request_id", requestId)
            .putExtra("nativeui.upload.title", title)
            .putExtra("nativeui.upload.multiple", multiple)
            .putExtra("nativeui.upload.directory", directory)
            .putExtra("nativeui.upload.accept", accept)
        runCatching {
            // An activity can start the picker in its current task; the application context is not
            // an activity and needs FLAG_ACTIVITY_NEW_TASK.
            activity?.get()?.startActivity(intent) ?: appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure {
            // If launching throws, the request is finished at once with null.
            nativeAndroidUploadComplete(requestId, null)
        }
    }
}
