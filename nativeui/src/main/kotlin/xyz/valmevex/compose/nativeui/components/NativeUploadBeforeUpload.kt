/*
 * Carries a single file together with a whole file list as one value.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadBeforeUpload(
    val file: NativeUploadFileInfo,
    val fileList: List<NativeUploadFileInfo>,
)
