/*
 * Bundles one file and a file list into one value that compares by content.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadChange(
    val file: NativeUploadFileInfo,
    val fileList: List<NativeUploadFileInfo>,
)
