/*
 * Opens the folder that contains one uploaded file, through the optional open-folder hook.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 上传打开所在文件夹编排：调用打开文件夹钩子。
 */
internal suspend fun nativeUploadOpenFolderTask(
    target: NativeUploadFileInfo,
    latestOnOpenContainingFolder: androidx.compose.runtime.State<(suspend (NativeUploadFileInfo) -> Boolean)?>,
) {
    // Reading .value at run time passes the newest hook, or null.
    nativeUploadOpenContainingFolder(target, latestOnOpenContainingFolder.value)
}
