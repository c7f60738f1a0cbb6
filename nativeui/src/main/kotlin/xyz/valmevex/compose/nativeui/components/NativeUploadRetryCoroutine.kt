package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.theme.NativeLocale

/**
 * 重试协程逻辑：调用 onRetry → 未被拒绝时重新提交该文件。
 *
 * @param latestOnRetry 最新的 onRetry 状态（重试前回调，返回 false 时取消重试）。
 * @param target        目标文件。
 * @param resolvedDisabled disabled 状态值。
 * @param latestFileList 最新的父组件文件列表状态。
 * @param operationFileList 协程内部操作快照。
 * @param latestCustomRequest 最新的 customRequest 状态。
 * @param action        上传地址。
 * @param name          文件字段名。
 * @param method        HTTP 方法。
 * @param data          请求体字段。
 * @param headers       请求头字段。
 * @param withCredentials 是否携带 cookie。
 * @param responseType  响应类型。
 * @param locale        国际化文本。
 * @param fileList      文件列表。
 * @param latestOnUpdateFileList 最新的 onUpdateFileList 状态。
 * @param latestOnChange 最新的 onChange 状态。
 * @param innerFileList 内部文件列表状态。
 * @param scope         CoroutineScope。
 * @param cancelHandlers 取消句柄字典。
 * @param latestOnFinish 最新的 onFinish 状态。
 * @param latestOnError 最新的 onError 状态。
 */
suspend fun nativeUploadRetryCoroutine(
    latestOnRetry: State<(suspend (NativeUploadRetry) -> Boolean)?>,
    target: NativeUploadFileInfo,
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
    fileList: List<NativeUploadFileInfo>,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    scope: CoroutineScope,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestOnFinish: State<((NativeUploadFinish) -> NativeUploadFileInfo)?>,
    latestOnError: State<((NativeUploadError) -> NativeUploadFileInfo)?>,
) {
    // 调用 onRetry 回调，返回 false 时取消重试
    val retryResult = latestOnRetry.value?.invoke(NativeUploadRetry(target)) ?: true
    // A null onRetry counts as approval; only an explicit false skips the resubmission. onRetry is
    // awaited first and may suspend. The callbacks are read through State when they are used, so
    // they are the current ones after that wait. resolvedDisabled, action, name, method, data,
    // headers, withCredentials, responseType, locale and fileList are plain values fixed when this
    // function was called, so changes made while onRetry runs are not seen. Only the target's id
    // is passed, with retry = true.
    if (!retryResult) return

    // 以重试模式重新提交该文件
    nativeUploadSubmit(
        resolvedDisabled = resolvedDisabled,
        latestFileList = latestFileList,
        operationFileList = operationFileList,
        latestCustomRequest = latestCustomRequest,
        action = action,
        name = name,
        method = method,
        data = data,
        headers = headers,
        withCredentials = withCredentials,
        responseType = responseType,
        locale = locale,
        fileList = fileList,
        latestOnUpdateFileList = latestOnUpdateFileList,
        latestOnChange = latestOnChange,
        innerFileList = innerFileList,
        scope = scope,
        cancelHandlers = cancelHandlers,
        latestOnFinish = latestOnFinish,
        latestOnError = latestOnError,
        fileId = target.id,
        retry = true,
    )
}
