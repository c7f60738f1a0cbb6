/*
 * Marks one upload as finished by forwarding the file's id, the cancel handlers, the latest finish
 * callback and the list states to nativeUploadFinishFile.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun nativeUploadFileFinish(
    uploading: NativeUploadFileInfo,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestOnFinish: State<(NativeUploadFinish) -> NativeUploadFileInfo>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>,
    latestOnUpdateFileList: State<(List<NativeUploadFileInfo>) -> Unit>,
    latestOnChange: State<(NativeUploadChange) -> Unit>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>
) {
    // This mirrors the error path, except that latestOnFinish takes the place of latestOnError;
    // the remaining arguments are passed through unchanged and only uploading.id is read.
    nativeUploadFinishFile(
        cancelHandlers = cancelHandlers,
        latestOnFinish = latestOnFinish,
        latestFileList = latestFileList,
        operationFileList = operationFileList,
        fileList = fileList,
        latestOnUpdateFileList = latestOnUpdateFileList,
        latestOnChange = latestOnChange,
        innerFileList = innerFileList,
        fileId = uploading.id
    )
}
