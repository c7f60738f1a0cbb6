/*
 * Draws one upload card per entry of mergedFileList in a flow row, then the trigger, while
 * NativeUploadDraggerSlot picks custom or default drop-area content. For each file, action
 * handlers are built and remembered. Remove, retry, download and open-folder launch suspend tasks
 * in scope, and preview runs directly. The tasks get the shared MutableState holders
 * (operationFileList, innerFileList and the three preview states) and the State-wrapped callbacks,
 * not their values, so they read and write the lists when they run.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch

/** 渲染拖拽区内容，未提供自定义内容时使用默认内容。 */
@Composable
internal fun NativeUploadDraggerSlot(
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
internal fun androidx.compose.foundation.layout.FlowRowScope.NativeUploadFileItems(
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
    latestCreateThumbnailSource: androidx.compose.runtime.State<(suspend (NativeUploadFileInfo) -> String)?>,
    scope: kotlinx.coroutines.CoroutineScope,
    latestFileList: androidx.compose.runtime.State<List<NativeUploadFileInfo>>,
    latestOnRemove: androidx.compose.runtime.State<(suspend (NativeUploadRemove) -> Boolean)?>,
    cancelHandlers: MutableMap<String, () -> Unit>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: androidx.compose.runtime.State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: androidx.compose.runtime.State<((NativeUploadChange) -> Unit)?>,
    latestOnRetry: androidx.compose.runtime.State<(suspend (NativeUploadRetry) -> Boolean)?>,
    latestCustomRequest: androidx.compose.runtime.State<((NativeUploadCustomRequestOptions) -> Unit)?>,
    action: String?,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    latestOnFinish: androidx.compose.runtime.State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    latestOnError: androidx.compose.runtime.State<((NativeUploadError) -> NativeUploadFileInfo?)?>,
    locale: xyz.valmevex.compose.nativeui.theme.NativeLocale,
    downloadMode: NativeUploadDownloadMode,
    latestOnDownload: androidx.compose.runtime.State<(suspend (NativeUploadFileInfo) -> Boolean)?>,
    latestOnDownloadRequest: androidx.compose.runtime.State<(suspend (NativeUploadDownloadRequest) -> Boolean)?>,
    latestOnOpenContainingFolder: androidx.compose.runtime.State<(suspend (NativeUploadFileInfo) -> Boolean)?>,
    latestOnPreview: androidx.compose.runtime.State<((NativeUploadFileInfo) -> Unit)?>,
    operationFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>?>,
    innerFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>,
    previewImageSources: androidx.compose.runtime.MutableState<List<String>>,
    previewImageCurrent: androidx.compose.runtime.MutableState<Int>,
    previewImageVisible: androidx.compose.runtime.MutableState<Boolean>
) {
    // The handlers take the target file as a parameter and never capture file, so a remembered
    // lambda stays correct for whichever entry the card passes in. index is only forwarded to the
    // card.
    mergedFileList.forEachIndexed { index, file ->
        val activeShouldUseThumbnailSource = latestShouldUseThumbnailSource.value
        // Both thumbnail callbacks are read at composition time. A new callback value therefore
        // reaches NativeUploadFileIcon on the next recomposition, and that restarts its thumbnail
        // effect, which is keyed on createThumbnailSource.
        val activeCreateThumbnailSource = latestCreateThumbnailSource.value

        // Each handler reads its callbacks through .value when invoked, not when remembered, so a
        // cached lambda still calls the newest callback without being recreated on every
        // recomposition.
        val onRemove: (NativeUploadFileInfo) -> Unit = remember(scope, latestFileList, latestOnRemove, cancelHandlers, fileList, latestOnUpdateFileList, latestOnChange) {
            { target: NativeUploadFileInfo ->
                scope.launch {
                    // The removal runs as a coroutine, so the click handler returns at once. The
                    // task gets the State holders themselves and reads the current list when it
                    // runs.
                    nativeUploadRemoveTask(
                        latestOnRemove, target, latestFileList, operationFileList, cancelHandlers, fileList,
                        latestOnUpdateFileList, latestOnChange, innerFileList,
                    )
                }
            }
        }
        // Unlike the State-wrapped callbacks, values such as resolvedDisabled, action, data,
        // headers and locale are captured directly. A change to any of them, for example a headers
        // map that is no longer equal, makes remember build a new onRetry.
        val onRetry: (NativeUploadFileInfo) -> Unit = remember(scope, latestOnRetry, resolvedDisabled, latestFileList, latestCustomRequest, action, name, method, data, headers, withCredentials, responseType, locale, fileList, latestOnUpdateFileList, latestOnChange, cancelHandlers, latestOnFinish, latestOnError) {
            { target: NativeUploadFileInfo ->
                scope.launch {
                    // Besides the request settings, the retry task gets scope and cancelHandlers,
                    // the same map the remove task receives, and the finish and error callbacks.
                    nativeUploadRetryTask(
                        latestOnRetry, target, resolvedDisabled, latestFileList, operationFileList, latestCustomRequest,
                        action, name, method, data, headers, withCredentials, responseType, locale, fileList,
                        latestOnUpdateFileList, latestOnChange, innerFileList, scope, cancelHandlers, latestOnFinish,
                        latestOnError,
                    )
                }
            }
        }
        // downloadMode is captured as a plain value, so switching mode recreates the handler. Both
        // download callbacks are read through State when the task runs.
        val onDownload: (NativeUploadFileInfo) -> Unit = remember(scope, downloadMode, latestOnDownload, latestOnDownloadRequest) {
            { target: NativeUploadFileInfo ->
                scope.launch {
                    nativeUploadDownloadTask(target, downloadMode, latestOnDownload, latestOnDownloadRequest)
                }
            }
        }
        val onOpenFolder: (NativeUploadFileInfo) -> Unit = remember(scope, latestOnOpenContainingFolder) {
            { target: NativeUploadFileInfo ->
                scope.launch {
                    nativeUploadOpenFolderTask(target, latestOnOpenContainingFolder)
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
                    // When this handler is set, the internal preview state is never touched, so
                    // previewImageVisible keeps its current value.
                    activePreviewHandler(target)
                } else {
                    // The internal preview gets the list sources and the three preview state
                    // holders, so it is shown by writing to those holders and not by a callback.
                    nativeUploadShowInternalImagePreview(
                        latestFileList, operationFileList, previewImageSources, previewImageCurrent, previewImageVisible, target,
                    )
                }
            }
        }

        // Every card gets the same disabled flag and the same show flags. Only file, index and the
        // two thumbnail callbacks differ between passes.
        NativeUploadFileCard(
            file = file,
            index = index,
            disabled = resolvedDisabled,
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
            onOpenContainingFolder = onOpenFolder,
            onPreview = onPreview
        )
    }

    // The trigger is hidden once the maximum is reached, even when showTrigger is true.
    if (showTrigger && !maxReached) {
        // The trigger is emitted after all cards, so it always sits last in the flow row.
        triggerContent()
    }
}
