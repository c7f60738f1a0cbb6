/*
 * Wraps exactly one NativeUploadFileInfo, the entry whose upload finished.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadFinish(val file: NativeUploadFileInfo)
