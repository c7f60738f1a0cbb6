/*
 * Runs the transfer side of an upload list: starting uploads for eligible files and folding
 * progress reports back into each file's entry. nativeUploadSubmit picks files from the list
 * returned by nativeUploadCurrentList, marks each Uploading, and hands it to the caller's custom
 * request. That request's callbacks launch coroutines in scope that call
 * nativeUploadUpdateProgress, nativeUploadFinishFile or nativeUploadErrorFile for the same file
 * id. All of these read the shared list holders and pass each changed file to
 * nativeUploadReplaceFile together with those holders and the change callbacks. Cancel functions
 * that the request registers are kept in cancelHandlers, keyed by file id.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeLocale

/**
 * Merges one progress report into the file with fileId. Unknown ids and files already marked
 * Removed are ignored, so a callback arriving after removal does not bring the file back as
 * Uploading.
 */
internal fun nativeUploadUpdateProgress(
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    fileId: String,
    progress: NativeUploadTransferProgress,
) {
    val currentFile = nativeUploadCurrentList(latestFileList, operationFileList).firstOrNull { it.id == fileId }
        ?: return
    if (currentFile.status == NativeUploadFileStatus.Removed) return
    // A report without a total falls back to the file's known size, so byte-based percentages
    // still work when only transferredBytes is reported.
    val totalBytes = progress.totalBytes ?: currentFile.size
    val bytes = progress.transferredBytes
    // An explicit percent wins. Otherwise it is derived from bytes, e.g. 512 of 2048 gives 25, and
    // toInt truncates, so 1023 of 2048 (49.95) gives 49. The totalBytes > 0 guard avoids dividing
    // by zero. With no usable numbers, the previous percentage or 0 is kept.
    val percentage = progress.percent ?: if (totalBytes != null && totalBytes > 0 && bytes != null) {
        ((bytes.toDouble() / totalBytes.toDouble()) * 100.0).toInt()
    } else {
        currentFile.percentage ?: 0
    }
    // The copy forces status to Uploading and clears any error message. coerceIn clamps
    // out-of-range values, so 120 becomes 100 and -5 becomes 0. Each null field in the report
    // keeps the file's previous value.
    nativeUploadReplaceFile(
        latestFileList = latestFileList,
        operationFileList = operationFileList,
        fileList = fileList,
        latestOnUpdateFileList = latestOnUpdateFileList,
        latestOnChange = latestOnChange,
        innerFileList = innerFileList,
        next = currentFile.copy(
            status = NativeUploadFileStatus.Uploading,
            percentage = percentage.coerceIn(0, 100),
            transferredBytes = progress.transferredBytes ?: currentFile.transferredBytes,
            size = totalBytes ?: currentFile.size,
            speedBytesPerSecond = progress.speedBytesPerSecond ?: currentFile.speedBytesPerSecond,
            etaMillis = progress.etaMillis ?: currentFile.etaMillis,
            errorMessage = null,
        ),
    )
}

/**
 * Starts uploads unless disabled. With fileId null, every eligible file in the current list is
 * processed; with a fileId, only that one is.
 */
internal fun nativeUploadSubmit(
    resolvedDisabled: Boolean,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    latestCustomRequest: State<((NativeUploadCustomRequestOptions) -> Unit)?>,
    action: String?,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    locale: NativeLocale,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    scope: CoroutineScope,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestOnFinish: State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    latestOnError: State<((NativeUploadError) -> NativeUploadFileInfo?)?>,
    fileId: String? = null,
    retry: Boolean = false,
) {
    if (resolvedDisabled) return
    // Error files become eligible again only when a specific file is targeted or retry is
    // requested, so a plain submit does not resend failures.
    val allowUploaded = fileId != null || retry
    nativeUploadCurrentList(latestFileList, operationFileList)
        // Pending files are always sent; failed ones only on retry or when a single file is targeted.
        .filter {
            (fileId == null || it.id == fileId) &&
                (
                    it.status == NativeUploadFileStatus.Pending ||
                        (
                            it.status == NativeUploadFileStatus.Error &&
                                allowUploaded
                        )
                )
        }
        .forEach { fileInfo ->
            val uploadingFile = fileInfo.copy(
                status = NativeUploadFileStatus.Uploading,
                percentage = fileInfo.percentage ?: 0,
            )
            // The file is stored as Uploading, with percentage defaulting to 0, before the request
            // is invoked. Callbacks fired from inside the request therefore find the file already
            // in that state.
            nativeUploadReplaceFile(
                latestFileList = latestFileList,
                operationFileList = operationFileList,
                fileList = fileList,
                latestOnUpdateFileList = latestOnUpdateFileList,
                latestOnChange = latestOnChange,
                innerFileList = innerFileList,
                next = uploadingFile,
            )
            // The request is read from its State on each iteration, so the most recent callback
            // supplied by the caller is used.
            val customRequest = latestCustomRequest.value
            if (customRequest != null) {
                // Each callback launches on scope rather than changing state directly. The update
                // then runs in the scope's context, whatever context the request calls back from.
                customRequest(NativeUploadCustomRequestOptions(
                    file = uploadingFile,
                    action = action,
                    name = name,
                    method = method,
                    data = data,
                    headers = headers,
                    withCredentials = withCredentials,
                    responseType = responseType,
                    onProgress = { percent ->
                        scope.launch {
                            // Only percent is set in this report, so the file's existing bytes,
                            // speed and ETA are carried over by nativeUploadUpdateProgress.
                            nativeUploadUpdateProgress(
                                latestFileList = latestFileList,
                                operationFileList = operationFileList,
                                fileList = fileList,
                                latestOnUpdateFileList = latestOnUpdateFileList,
                                latestOnChange = latestOnChange,
                                innerFileList = innerFileList,
                                fileId = uploadingFile.id,
                                progress = NativeUploadTransferProgress(percent = percent),
                            )
                        }
                    },
                    onProgressDetail = { progress ->
                        scope.launch {
                            // Detailed reports are passed through unchanged; a missing percent is
                            // then derived from bytes where possible.
                            nativeUploadUpdateProgress(
                                latestFileList = latestFileList,
                                operationFileList = operationFileList,
                                fileList = fileList,
                                latestOnUpdateFileList = latestOnUpdateFileList,
                                latestOnChange = latestOnChange,
                                innerFileList = innerFileList,
                                fileId = uploadingFile.id,
                                progress = progress,
                            )
                        }
                    },
                    onFinish = {
                        scope.launch {
                            // Finishing is passed cancelHandlers along with the same file id the
                            // request registered its cancel function under.
                            nativeUploadFinishFile(
                                cancelHandlers = cancelHandlers,
                                latestOnFinish = latestOnFinish,
                                latestFileList = latestFileList,
                                operationFileList = operationFileList,
                                fileList = fileList,
                                latestOnUpdateFileList = latestOnUpdateFileList,
                                latestOnChange = latestOnChange,
                                innerFileList = innerFileList,
                                fileId = uploadingFile.id,
                            )
                        }
                    },
                    onError = {
                        scope.launch {
                            nativeUploadErrorFile(
                                cancelHandlers = cancelHandlers,
                                latestOnError = latestOnError,
                                latestFileList = latestFileList,
                                operationFileList = operationFileList,
                                fileList = fileList,
                                latestOnUpdateFileList = latestOnUpdateFileList,
                                latestOnChange = latestOnChange,
                                innerFileList = innerFileList,
                                fileId = uploadingFile.id,
                            )
                        }
                    },
                    onErrorMessage = { message ->
                        scope.launch {
                            // This callback differs from onError only in forwarding the request's
                            // own message text.
                            nativeUploadErrorFile(
                                cancelHandlers = cancelHandlers,
                                latestOnError = latestOnError,
                                latestFileList = latestFileList,
                                operationFileList = operationFileList,
                                fileList = fileList,
                                latestOnUpdateFileList = latestOnUpdateFileList,
                                latestOnChange = latestOnChange,
                                innerFileList = innerFileList,
                                fileId = uploadingFile.id,
                                message = message,
                            )
                        }
                    },
                    registerCancel = { cancel ->
                        cancelHandlers[uploadingFile.id] = cancel
                    },
                ))
            } else {
                // With no custom request configured, each selected file fails at once,
                // synchronously, with a localized message. The fallback text is used when the
                // locale has no entry for the key.
                nativeUploadErrorFile(
                    cancelHandlers = cancelHandlers,
                    latestOnError = latestOnError,
                    latestFileList = latestFileList,
                    operationFileList = operationFileList,
                    fileList = fileList,
                    latestOnUpdateFileList = latestOnUpdateFileList,
                    latestOnChange = latestOnChange,
                    innerFileList = innerFileList,
                    fileId = uploadingFile.id,
                    message = locale.t(key = "upload.requestMissing", fallback = "未配置上传请求"),
                )
            }
        }
}
