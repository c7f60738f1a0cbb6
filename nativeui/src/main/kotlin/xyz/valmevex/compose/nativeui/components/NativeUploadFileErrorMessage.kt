/*
 * Marks one upload as failed with a message from the caller, forwarding the file's id, the message
 * and the shared handler, callback and list states to nativeUploadErrorFile.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun nativeUploadFileErrorMessage(
    uploading: NativeUploadFileInfo,
    message: String,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestOnError: State<(NativeUploadError) -> NativeUploadFileInfo>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>,
    latestOnUpdateFileList: State<(List<NativeUploadFileInfo>) -> Unit>,
    latestOnChange: State<(NativeUploadChange) -> Unit>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>
) {
    // Unlike nativeUploadFileError, this call passes message explicitly, so it replaces the
    // default that nativeUploadErrorFile would otherwise use; only uploading.id is read from the
    // file info.
    nativeUploadErrorFile(
        cancelHandlers = cancelHandlers,
        latestOnError = latestOnError,
        latestFileList = latestFileList,
        operationFileList = operationFileList,
        fileList = fileList,
        latestOnUpdateFileList = latestOnUpdateFileList,
        latestOnChange = latestOnChange,
        innerFileList = innerFileList,
        fileId = uploading.id,
        message = message
    )
}
