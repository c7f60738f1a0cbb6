/*
 * Holds the NativeUploadFileInfo that an upload error refers to, compared by value.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadError(
    val file: NativeUploadFileInfo,
)
