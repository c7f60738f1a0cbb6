/*
 * Reports upload progress given as a plain percentage by wrapping it and passing it to
 * nativeUploadUpdateProgress, together with the file's id and the list states.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun nativeUploadPercentUpdate(
    uploading: NativeUploadFileInfo,
    percent: Int,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>,
    latestOnUpdateFileList: State<(List<NativeUploadFileInfo>) -> Unit>,
    latestOnChange: State<(NativeUploadChange) -> Unit>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>
) {
    // No cancel handlers are passed and percent is not range-checked here; a value of 40 reaches
    // nativeUploadUpdateProgress as NativeUploadTransferProgress(40).
    nativeUploadUpdateProgress(
        latestFileList = latestFileList,
        operationFileList = operationFileList,
        fileList = fileList,
        latestOnUpdateFileList = latestOnUpdateFileList,
        latestOnChange = latestOnChange,
        innerFileList = innerFileList,
        fileId = uploading.id,
        progress = NativeUploadTransferProgress(percent)
    )
}
