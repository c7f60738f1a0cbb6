package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.State

/**
 * 下载协程逻辑：以当前的 onDownload / onDownloadRequest 回调调用 [nativeUploadDownload]。
 *
 * @param target       目标文件信息对象。
 * @param downloadMode 下载模式。
 * @param latestOnDownload       最新的 onDownload 状态。
 * @param latestOnDownloadRequest 最新的 onDownloadRequest 状态。
 */
suspend fun nativeUploadDownloadCoroutine(
    target: NativeUploadFileInfo,
    downloadMode: NativeUploadDownloadMode,
    latestOnDownload: State<(suspend (NativeUploadFileInfo) -> Boolean)?>,
    latestOnDownloadRequest: State<(suspend (NativeUploadDownloadRequest) -> Boolean)?>,
) {
    // Both callbacks are read once here, so a callback swapped in during the download is not used.
    nativeUploadDownload(target, downloadMode, latestOnDownload.value, latestOnDownloadRequest.value)
}
