/*
 * Runs a download for one uploaded file by forwarding the mode and both optional hooks to
 * nativeUploadDownload.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 上传查看下载编排：转发模式、下载钩子和下载请求钩子。
 */
internal suspend fun nativeUploadDownloadTask(
    target: NativeUploadFileInfo,
    downloadMode: NativeUploadDownloadMode,
    latestOnDownload: androidx.compose.runtime.State<(suspend (NativeUploadFileInfo) -> Boolean)?>,
    latestOnDownloadRequest: androidx.compose.runtime.State<(suspend (NativeUploadDownloadRequest) -> Boolean)?>,
) {
    // Each State is read when the task runs, so the latest hooks are passed.
    nativeUploadDownload(target, downloadMode, latestOnDownload.value, latestOnDownloadRequest.value)
}
