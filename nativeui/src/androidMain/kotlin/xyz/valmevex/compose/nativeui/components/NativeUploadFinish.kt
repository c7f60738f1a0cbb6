/*
 * Wraps the NativeUploadFileInfo of a finished upload as an immutable value with value equality.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadFinish(
    val file: NativeUploadFileInfo,
)
