/*
 * Retries the upload of one file. The optional retry hook is asked first. If it allows the retry,
 * the file is resubmitted through nativeUploadSubmit. The request settings, list states, hooks,
 * scope and cancel map are all passed through unchanged, so the retry takes the same submit path
 * as a normal upload. The only extras are the target's id and the retry flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.theme.NativeLocale

/**
 * 上传重试编排：调用重试钩子，并在允许时以同一文件标识重新提交。
 */
internal suspend fun nativeUploadRetryTask(
    latestOnRetry: androidx.compose.runtime.State<(suspend (NativeUploadRetry) -> Boolean)?>,
    target: NativeUploadFileInfo,
    resolvedDisabled: Boolean,
    latestFileList: androidx.compose.runtime.State<List<NativeUploadFileInfo>>,
    operationFileListState: MutableState<List<NativeUploadFileInfo>?>,
    latestCustomRequest: androidx.compose.runtime.State<((NativeUploadCustomRequestOptions) -> Unit)?>,
    action: String?,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    locale: NativeLocale,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: androidx.compose.runtime.State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: androidx.compose.runtime.State<((NativeUploadChange) -> Unit)?>,
    innerFileListState: MutableState<List<NativeUploadFileInfo>>,
    scope: CoroutineScope,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestOnFinish: androidx.compose.runtime.State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    latestOnError: androidx.compose.runtime.State<((NativeUploadError) -> NativeUploadFileInfo?)?>,
) {
    // A null hook counts as allowed; only a false result stops the retry.
    val retryAllowed = latestOnRetry.value?.invoke(NativeUploadRetry(target)) != false
    if (!retryAllowed) return
    // fileId = target.id resubmits under the target's existing identity, and retry = true tells
    // nativeUploadSubmit that this submission is a retry.
    nativeUploadSubmit(resolvedDisabled, latestFileList, operationFileListState, latestCustomRequest, action, name, method, data, headers, withCredentials, responseType, locale, fileList, latestOnUpdateFileList, latestOnChange, innerFileListState, scope, cancelHandlers, latestOnFinish, latestOnError, fileId = target.id, retry = true)
}
