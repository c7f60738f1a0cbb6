/*
 * Bundles a removed file with a file list and an index.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadRemove(
    val file: NativeUploadFileInfo,
    val fileList: List<NativeUploadFileInfo>,
    val index: Int,
)
