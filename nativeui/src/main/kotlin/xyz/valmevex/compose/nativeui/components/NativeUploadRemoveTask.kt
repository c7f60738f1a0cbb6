/*
 * Removes one uploaded file after its optional remove hook agrees. The current list is resolved
 * first and the target is located by id. The hook receives the file, that list and its index. If
 * removal goes ahead, nativeUploadRemoveFileWithCancel drops the file and cancels its task.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/**
 * 上传移除编排：调用移除钩子，并在允许时移除文件与取消任务。
 */
internal suspend fun nativeUploadRemoveTask(
    latestOnRemove: androidx.compose.runtime.State<(suspend (NativeUploadRemove) -> Boolean)?>,
    target: NativeUploadFileInfo,
    latestFileList: androidx.compose.runtime.State<List<NativeUploadFileInfo>>,
    operationFileListState: MutableState<List<NativeUploadFileInfo>?>,
    cancelHandlers: MutableMap<String, () -> Unit>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: androidx.compose.runtime.State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: androidx.compose.runtime.State<((NativeUploadChange) -> Unit)?>,
    innerFileListState: MutableState<List<NativeUploadFileInfo>>,
) {
    // The lookup and the hook use this same resolved list.
    val files = nativeUploadCurrentList(latestFileList, operationFileListState)
    val removeIndex = files.indexOfFirst { it.id == target.id }
    // If the target's id is not in the list, the task ends before the hook is called.
    if (removeIndex < 0) return
    // Only an explicit false blocks removal; a missing hook or a true result lets it proceed.
    val removeAllowed = latestOnRemove.value?.invoke(NativeUploadRemove(target, files, removeIndex)) != false
    if (!removeAllowed) return
    nativeUploadRemoveFileWithCancel(cancelHandlers, latestFileList, operationFileListState, fileList, latestOnUpdateFileList, latestOnChange, innerFileListState, target)
}
