/*
 * Wraps the single file for which a retry is requested.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadRetry(
    val file: NativeUploadFileInfo,
)
