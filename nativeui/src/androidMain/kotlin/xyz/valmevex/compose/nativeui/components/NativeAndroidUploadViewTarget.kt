/*
 * Pairs a content Uri with its MIME type string.
 */
package xyz.valmevex.compose.nativeui.components

import android.net.Uri

internal data class NativeAndroidUploadViewTarget(
    val uri: Uri,
    val mimeType: String,
)
