package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.State

/**
 * 打开所在文件夹的协程逻辑：以当前的 onOpenContainingFolder 回调调用
 * [nativeUploadOpenContainingFolder]。
 *
 * @param target   目标文件信息对象。
 * @param latestOnOpenContainingFolder 最新的 onOpenContainingFolder 状态。
 */
suspend fun nativeUploadOpenFolderCoroutine(
    target: NativeUploadFileInfo,
    latestOnOpenContainingFolder: State<(suspend (NativeUploadFileInfo) -> Boolean)?>,
) {
    // The callback is read once here, so a callback replaced later is not used.
    nativeUploadOpenContainingFolder(target, latestOnOpenContainingFolder.value)
}
