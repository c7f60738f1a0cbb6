/*
 * Marks one upload as failed without a custom message by forwarding the file's id to
 * nativeUploadErrorFile, along with the caller's cancel handlers, callback states and list states.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Only uploading.id is read, so any copy of the file info with a matching id produces the same
 * call; every other argument is passed through unchanged.
 */
internal fun nativeUploadFileError(
    uploading: NativeUploadFileInfo,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestOnError: State<(NativeUploadError) -> NativeUploadFileInfo>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>,
    latestOnUpdateFileList: State<(List<NativeUploadFileInfo>) -> Unit>,
    latestOnChange: State<(NativeUploadChange) -> Unit>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>
) {
    // The error message is left at its default.
    nativeUploadErrorFile(
        cancelHandlers = cancelHandlers,
        latestOnError = latestOnError,
        latestFileList = latestFileList,
        operationFileList = operationFileList,
        fileList = fileList,
        latestOnUpdateFileList = latestOnUpdateFileList,
        latestOnChange = latestOnChange,
        innerFileList = innerFileList,
        fileId = uploading.id
    )
}
