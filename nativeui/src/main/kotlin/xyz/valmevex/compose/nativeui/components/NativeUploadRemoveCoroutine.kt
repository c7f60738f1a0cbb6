package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * 移除协程逻辑：前置校验 → 调用 onRemove → 未被拒绝时移除文件（同时执行取消句柄）。
 *
 * @param latestOnRemove  最新的 onRemove 状态（移除前回调，返回 false 时取消移除）。
 * @param target          待删除的文件信息对象。
 * @param latestFileList  最新的父组件文件列表状态。
 * @param operationFileList 协程内部操作快照。
 * @param cancelHandlers  取消句柄字典。
 * @param fileList        文件列表。
 * @param latestOnUpdateFileList 最新的 onUpdateFileList 状态。
 * @param latestOnChange  最新的 onChange 状态。
 * @param innerFileList   内部文件列表状态。
 */
suspend fun nativeUploadRemoveCoroutine(
    latestOnRemove: State<(suspend (NativeUploadRemove) -> Boolean)?>,
    target: NativeUploadFileInfo,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    cancelHandlers: MutableMap<String, () -> Unit>,
    fileList: List<NativeUploadFileInfo>,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
) {
    // 前置校验：target 不在当前列表中时直接返回
    val current = nativeUploadCurrentList(latestFileList, operationFileList)
    // Match by id rather than by equality, so the same file still counts as present after its
    // status or progress changed. A target that is no longer in the list (index -1) ends here
    // without calling onRemove.
    val currentIndex = current.indexOfFirst { it.id == target.id }
    if (currentIndex < 0) return

    // 调用 onRemove 回调，返回 false 时取消移除
    val beforeResult = latestOnRemove.value?.invoke(
        NativeUploadRemove(file = target, fileList = current, index = currentIndex),
    ) ?: true
    // A null onRemove counts as approval; only an explicit false cancels. onRemove may suspend, so
    // the list can change after the index sent to it was taken.
    if (!beforeResult) return

    // 移除文件
    nativeUploadRemoveFileWithCancel(
        file = target,
        fileList = fileList,
        cancelHandlers = cancelHandlers,
        latestFileList = latestFileList,
        operationFileList = operationFileList,
        latestOnUpdateFileList = latestOnUpdateFileList,
        latestOnChange = latestOnChange,
        innerFileList = innerFileList,
    )
}
