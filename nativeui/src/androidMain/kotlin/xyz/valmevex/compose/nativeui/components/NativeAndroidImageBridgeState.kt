/*
 * Downloads an image from a source string to device storage on the IO dispatcher and returns
 * whether it was saved. The bytes are read first. They are then used to choose a file name and
 * MIME type. The save path depends on the Android version.
 */
package xyz.valmevex.compose.nativeui.components

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Holds state needed by the Android image download bridge. */
class NativeAndroidImageBridgeState(
    internal val appContext: Context,
) {
    /** Downloads Android image bytes into the platform download location. */
    suspend fun download(src: String): Boolean = withContext(Dispatchers.IO) {
        // A source whose bytes cannot be read ends the download with false before any name or type
        // is chosen.
        val bytes = nativeAndroidReadImageBytes(src) ?: return@withContext false
        val fileName = nativeAndroidImageDownloadName(
            contentResolver = appContext.contentResolver,
            source = src,
            bytes = bytes,
        )
        val mimeType = nativeAndroidImageMimeType(fileName, bytes)

        // Android 10 (Q) and later write through MediaStore, and older versions use the app
        // downloads helper. Whichever saver runs supplies the Boolean that is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            nativeAndroidImageSaveToMediaStore(
                contentResolver = appContext.contentResolver,
                bytes = bytes,
                fileName = fileName,
                mimeType = mimeType,
            )
        } else {
            nativeAndroidImageSaveToAppDownloads(appContext, bytes, fileName)
        }
    }
}
