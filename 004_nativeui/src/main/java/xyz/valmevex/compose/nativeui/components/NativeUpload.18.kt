package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch

/** 渲染拖拽区内容，未提供自定义内容时使用默认内容。 */
@Composable
private fun NativeUploadDraggerSlot(
    draggerContent: (@Composable () -> Unit)?
) {
    // Custom dragger content fully replaces the default content, which is used only when none is
    // given.
    if (draggerContent != null) {
        draggerContent()
    } else {
        NativeUploadDefaultDraggerContent()
    }
}

/** 渲染上传文件列表与触发区域。 */
@Composable
private fun androidx.compose.foundation.layout.FlowRowScope.NativeUploadFileItems(
    mergedFileList: List<NativeUploadFileInfo>,
    showTrigger: Boolean,
    maxReached: Boolean,
    triggerContent: @Composable () -> Unit,
    resolvedDisabled: Boolean,
    showCancelButton: Boolean,
    showRemoveButton: Boolean,
    showRetryButton: Boolean,
    showDownloadButton: Boolean,
    showOpenFolderButton: Boolean,
    showPreviewButton: Boolean,
    renderIcon: (@Composable (NativeUploadFileInfo) -> Unit)?,
    latestShouldUseThumbnailSource: androidx.compose.runtime.State<((NativeUploadFileInfo) -> Boolean)?>,
    latestCreateThumbnailSource: androidx.compose.runtime.State<(suspend (NativeUploadFileInfo) -> String?)?>,
    scope: kotlinx.coroutines.CoroutineScope,
    latestFileList: androidx.compose.runtime.State<List<NativeUploadFileInfo>>,
    latestOnRemove: androidx.compose.runtime.State<((NativeUploadFileInfo) -> Unit)?>,
    cancelHandlers: MutableMap<String, kotlinx.coroutines.Job?>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: androidx.compose.runtime.State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: androidx.compose.runtime.State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnRetry: androidx.compose.runtime.State<((NativeUploadFileInfo) -> Unit)?>,
    latestCustomRequest: androidx.compose.runtime.State<(suspend (NativeUploadRequest) -> NativeUploadResponse)?>,
    action: String,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    latestOnFinish: androidx.compose.runtime.State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnError: androidx.compose.runtime.State<((NativeUploadFileInfo) -> Unit)?>,
    locale: xyz.valmevex.compose.nativeui.theme.NativeLocale,
    downloadMode: NativeUploadDownloadMode,
    latestOnDownload: androidx.compose.runtime.State<((NativeUploadFileInfo) -> Unit)?>,
    latestOnDownloadRequest: androidx.compose.runtime.State<(suspend (NativeUploadFileInfo) -> NativeUploadDownloadResponse)?>,
    latestOnOpenContainingFolder: androidx.compose.runtime.State<((NativeUploadFileInfo) -> Unit)?>,
    latestOnPreview: androidx.compose.runtime.State<((NativeUploadFileInfo) -> Unit)?>,
    operationFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>,
    innerFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>,
    previewImageSources: androidx.compose.runtime.MutableState<List<String>>,
    previewImageCurrent: androidx.compose.runtime.MutableState<Int>,
    previewImageVisible: androidx.compose.runtime.MutableState<Boolean>
) {
    mergedFileList.forEachIndexed { index, file ->
        val activeShouldUseThumbnailSource = latestShouldUseThumbnailSource.value
        val activeCreateThumbnailSource = latestCreateThumbnailSource.value

        // Each handler reads its callbacks through .value when invoked, not when remembered, so a
        // cached lambda still calls the newest callback without being recreated on every
        // recomposition.
        val onRemove: (NativeUploadFileInfo) -> Unit = remember(scope, latestFileList, latestOnRemove, cancelHandlers, fileList, latestOnUpdateFileList, latestOnChange) {
            { target: NativeUploadFileInfo ->
                scope.launch {
                    removeFileTask(
                        uploadOnRemove = latestOnRemove.value,
                        target = target,
                        currentFileList = latestFileList,
                        operationFileList = operationFileList,
                        uploadCancelHandlers = cancelHandlers,
                        uploadFileList = fileList,
                        uploadOnUpdateFileList = latestOnUpdateFileList.value,
                        uploadOnChange = latestOnChange.value,
                        innerFileList = innerFileList
                    )
                }
            }
        }
        val onRetry: (NativeUploadFileInfo) -> Unit = remember(scope, latestOnRetry, resolvedDisabled, latestFileList, latestCustomRequest, action, name, method, data, headers, withCredentials, responseType, locale, fileList, latestOnUpdateFileList, latestOnChange, cancelHandlers, latestOnFinish, latestOnError) {
            { target: NativeUploadFileInfo ->
                scope.launch {
                    retryFileTask(
                        uploadOnRetry = latestOnRetry.value,
                        target = target,
                        disabled = resolvedDisabled,
                        currentFileList = latestFileList,
                        operationFileList = operationFileList,
                        customRequest = latestCustomRequest.value,
                        action = action,
                        name = name,
                        method = method,
                        data = data,
                        headers = headers,
                        withCredentials = withCredentials,
                        responseType = responseType,
                        locale = locale,
                        uploadFileList = fileList,
                        uploadOnUpdateFileList = latestOnUpdateFileList.value,
                        uploadOnChange = latestOnChange.value,
                        innerFileList = innerFileList,
                        scope = scope,
                        cancelHandlers = cancelHandlers,
                        onFinish = latestOnFinish.value,
                        onError = latestOnError.value
                    )
                }
            }
        }
        val onDownload: (NativeUploadFileInfo) -> Unit = remember(scope, downloadMode, latestOnDownload, latestOnDownloadRequest) {
            { target: NativeUploadFileInfo ->
                scope.launch {
                    downloadFileTask(
                        target = target,
                        mode = downloadMode,
                        uploadOnDownload = latestOnDownload.value,
                        uploadOnDownloadRequest = latestOnDownloadRequest.value
                    )
                }
            }
        }
        val onOpenFolder: (NativeUploadFileInfo) -> Unit = remember(scope, latestOnOpenContainingFolder) {
            { target: NativeUploadFileInfo ->
                scope.launch {
                    openFolderTask(
                        target = target,
                        uploadOnOpenContainingFolder = latestOnOpenContainingFolder.value
                    )
                }
            }
        }
        // Unlike the other actions, preview runs at once on the calling thread and is not launched
        // in the scope.
        val onPreview = remember(latestOnPreview, latestFileList) {
            { target: NativeUploadFileInfo ->
                val activePreviewHandler = latestOnPreview.value
                // An external preview handler fully replaces the internal image preview.
                if (activePreviewHandler != null) {
                    activePreviewHandler(target)
                } else {
                    showInternalImagePreview(
                        fileList = latestFileList,
                        operationFileList = operationFileList,
                        previewImageSources = previewImageSources,
                        previewImageCurrent = previewImageCurrent,
                        previewImageVisible = previewImageVisible,
                        target = target
                    )
                }
            }
        }

        NativeUploadFileCard(
            file = file,
            index = index,
            resolvedDisabled = resolvedDisabled,
            showCancelButton = showCancelButton,
            showRemoveButton = showRemoveButton,
            showRetryButton = showRetryButton,
            showDownloadButton = showDownloadButton,
            showOpenFolderButton = showOpenFolderButton,
            showPreviewButton = showPreviewButton,
            renderIcon = renderIcon,
            shouldUseThumbnailSource = activeShouldUseThumbnailSource,
            createThumbnailSource = activeCreateThumbnailSource,
            onRemove = onRemove,
            onRetry = onRetry,
            onDownload = onDownload,
            onOpenFolder = onOpenFolder,
            onPreview = onPreview
        )
    }

    // The trigger is hidden once the maximum is reached, even when showTrigger is true.
    if (showTrigger && !maxReached) {
        triggerContent()
    }
}

/**
 * 删除文件并同步内部列表。
 */
private suspend fun removeFileTask(
    uploadOnRemove: ((NativeUploadFileInfo) -> Unit)?,
    target: NativeUploadFileInfo,
    currentFileList: androidx.compose.runtime.State<List<NativeUploadFileInfo>>,
    operationFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>,
    uploadCancelHandlers: MutableMap<String, kotlinx.coroutines.Job?>,
    uploadFileList: List<NativeUploadFileInfo>?,
    uploadOnUpdateFileList: ((List<NativeUploadFileInfo>) -> Unit)?,
    uploadOnChange: ((List<NativeUploadFileInfo>) -> Unit)?,
    innerFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>
) {
    // A supplied onRemove replaces the whole built-in removal: no job is cancelled, no temp file
    // is deleted and no list is updated here.
    if (uploadOnRemove != null) {
        uploadOnRemove(target)
    } else {
        // remove returns the upload job registered under this uid, if any, so an in-flight upload
        // is cancelled before the file leaves the list.
        uploadCancelHandlers.remove(target.uid)?.cancel()
        // The file is also dropped from the operation list so it does not reappear while other
        // operations are still shown.
        operationFileList.value = operationFileList.value.filter { it.uid != target.uid }
        removeNativeUploadTempFile(target)
        // The list is read through the State at run time, so a removal that follows other changes
        // filters the current list, not the one seen at click time.
        val nextFileList = currentFileList.value.filter { item -> item.uid != target.uid }
        uploadOnUpdateFileList?.invoke(nextFileList)
        // The inner list is only written when no fileList is passed in; when one is passed, the
        // caller keeps the list in sync through onUpdateFileList.
        if (uploadFileList == null) {
            innerFileList.value = nextFileList
        }
        // onChange runs after onUpdateFileList and the inner update, so it sees the same next
        // list.
        uploadOnChange?.invoke(nextFileList)
    }
}

/**
 * 统一重试文件任务，优先执行外部重试回调。
 */
private suspend fun retryFileTask(
    uploadOnRetry: ((NativeUploadFileInfo) -> Unit)?,
    target: NativeUploadFileInfo,
    disabled: Boolean,
    currentFileList: androidx.compose.runtime.State<List<NativeUploadFileInfo>>,
    operationFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>,
    customRequest: (suspend (NativeUploadRequest) -> NativeUploadResponse)?,
    action: String,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    locale: xyz.valmevex.compose.nativeui.theme.NativeLocale,
    uploadFileList: List<NativeUploadFileInfo>?,
    uploadOnUpdateFileList: ((List<NativeUploadFileInfo>) -> Unit)?,
    uploadOnChange: ((List<NativeUploadFileInfo>) -> Unit)?,
    innerFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>,
    scope: kotlinx.coroutines.CoroutineScope,
    cancelHandlers: MutableMap<String, kotlinx.coroutines.Job?>,
    onFinish: ((List<NativeUploadFileInfo>) -> Unit)?,
    onError: ((NativeUploadFileInfo) -> Unit)?
) {
    // A disabled upload or a file that is not in a failure status never retries, and the external
    // retry callback is not called either.
    if (disabled) return
    if (!target.status.isFailureStatus()) return
    val activeRetry = uploadOnRetry
    if (activeRetry != null) {
        activeRetry(target)
    } else {
        val currentProgress = target.percent
        // The status becomes RETRYING, the old percent is kept and the old message is cleared.
        val retryFile = target.copy(
            status = NativeUploadFileStatus.RETRYING,
            percent = currentProgress,
            message = ""
        )
        // Only the entry with the matching uid is replaced in the operation list; every other
        // entry is copied over unchanged.
        operationFileList.value = currentFileList.value.map { item -> if (item.uid == target.uid) retryFile else item }
        // A file with no raw content returns here, before any request is sent.
        performNativeUpload(
            rawFile = target.raw ?: return,
            fileInfo = retryFile,
            customRequest = customRequest,
            action = action,
            name = name,
            method = method,
            data = data,
            headers = headers,
            withCredentials = withCredentials,
            responseType = responseType,
            locale = locale,
            uploadFileList = uploadFileList,
            uploadOnUpdateFileList = uploadOnUpdateFileList,
            uploadOnChange = uploadOnChange,
            innerFileList = innerFileList,
            scope = scope,
            cancelHandlers = cancelHandlers,
            onFinish = onFinish,
            onError = onError
        )
    }
}

/**
 * 统一处理文件下载，优先执行外部下载回调。
 */
private suspend fun downloadFileTask(
    target: NativeUploadFileInfo,
    mode: NativeUploadDownloadMode,
    uploadOnDownload: ((NativeUploadFileInfo) -> Unit)?,
    uploadOnDownloadRequest: (suspend (NativeUploadFileInfo) -> NativeUploadDownloadResponse)?
) {
    // A supplied onDownload replaces the built-in download, so the mode and the request handler
    // are ignored.
    val activeDownload = uploadOnDownload
    if (activeDownload != null) {
        activeDownload(target)
    } else {
        // LOCAL always uses the file's own url. REMOTE and REQUEST ask the request handler and
        // fall back to the file's url only when no handler is set.
        val response = when (mode) {
            NativeUploadDownloadMode.LOCAL -> NativeUploadDownloadResponse(url = target.url)
            NativeUploadDownloadMode.REMOTE, NativeUploadDownloadMode.REQUEST -> {
                uploadOnDownloadRequest?.invoke(target) ?: NativeUploadDownloadResponse(url = target.url)
            }
        }
        downloadNativeUploadFile(target, response)
    }
}

/**
 * 解析文件所在目录并保持外部扩展点优先级。
 */
private suspend fun openFolderTask(
    target: NativeUploadFileInfo,
    uploadOnOpenContainingFolder: ((NativeUploadFileInfo) -> Unit)?
) {
    // A supplied handler takes priority and the function returns before the built-in lookup runs.
    val activeOpenFolder = uploadOnOpenContainingFolder
    if (activeOpenFolder != null) {
        activeOpenFolder(target)
        return
    }
    // The built-in lookup only receives the file's url, wrapped as a download response.
    val downloadResponse = NativeUploadDownloadResponse(url = target.url)
    openNativeUploadFileLocation(target, downloadResponse)
}
