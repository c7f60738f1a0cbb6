/*
 * Builds a file upload widget that picks files from a dialog or by drag and drop, keeps the
 * selected files in a list, and shows them as rows or image cards with an image preview overlay.
 * The list is controlled when the caller passes fileList; otherwise it lives in innerFileList,
 * which is seeded once from defaultFileList. Request settings, limits and callbacks are gathered
 * here and passed to helper functions that select, upload, remove, retry, download and open files.
 * Those helpers share cancelHandlers, operationFileList, innerFileList and the latest* state
 * holders. The latest* holders let coroutines that started in an earlier composition still read
 * the newest callbacks and list.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

private val NativeUploadEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
/**
 * A process-wide counter that starts at zero; AtomicLong lets it be incremented from several
 * threads without a lock.
 */
private val NativeUploadIdCounter = AtomicLong()

/**
 * Unpacks the dialog options into positional arguments for nativeUploadChooseFiles and returns
 * that result unchanged, including null.
 */
fun nativeUploadDefaultFileDialog(options: NativeUploadFileDialogOptions): List<File>? =
    nativeUploadChooseFiles(options.title, options.multiple, options.directory, options.accept)

/**
 * Remembers a native upload controller across recompositions.
 */
@Composable
fun rememberNativeUploadController(): NativeUploadController = remember { NativeUploadController() }

/**
 * Composes the native upload tree with file selection, list rendering, upload lifecycle hooks and preview.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NativeUpload(
    modifier: Modifier = Modifier,
    fileList: List<NativeUploadFileInfo>? = null,
    defaultFileList: List<NativeUploadFileInfo> = emptyList(),
    onUpdateFileList: ((List<NativeUploadFileInfo>) -> Unit)? = null,
    size: NativeSize? = null,
    action: String? = null,
    name: String? = "file",
    method: String? = "POST",
    data: Map<String, String>? = emptyMap(),
    headers: Map<String, String>? = emptyMap(),
    withCredentials: Boolean = false,
    responseType: String? = "",
    accept: String? = null,
    multiple: Boolean = false,
    directory: Boolean = false,
    directoryDnd: Boolean? = null,
    fileDialog: ((NativeUploadFileDialogOptions) -> List<File>?)? = null,
    max: Int? = null,
    maxFileSize: Long? = null,
    duplicatePolicy: NativeUploadDuplicatePolicy? = NativeUploadDuplicatePolicy.Allow,
    disabled: Boolean? = null,
    defaultUpload: Boolean = true,
    showFileList: Boolean = true,
    showTrigger: Boolean = true,
    showCancelButton: Boolean = true,
    showRemoveButton: Boolean = true,
    showDownloadButton: Boolean = false,
    showOpenFolderButton: Boolean = false,
    showRetryButton: Boolean = true,
    showPreviewButton: Boolean = true,
    listType: NativeUploadListType? = NativeUploadListType.Text,
    shouldUseThumbnailSource: ((NativeUploadFileInfo) -> Boolean)? = { nativeUploadIsImage(it) },
    createThumbnailSource: (suspend (NativeUploadFileInfo) -> String)? = null,
    downloadMode: NativeUploadDownloadMode? = NativeUploadDownloadMode.Open,
    triggerText: String? = null,
    dragger: Boolean = false,
    abstract: Boolean = false,
    controller: NativeUploadController? = null,
    customRequest: ((NativeUploadCustomRequestOptions) -> Unit)? = null,
    onBeforeUpload: (suspend (NativeUploadBeforeUpload) -> Boolean)? = null,
    onChange: ((NativeUploadChange) -> Unit)? = null,
    onFinish: ((NativeUploadFinish) -> NativeUploadFileInfo)? = null,
    onError: ((NativeUploadError) -> NativeUploadFileInfo)? = null,
    onRemove: (suspend (NativeUploadRemove) -> Boolean)? = null,
    onRetry: (suspend (NativeUploadRetry) -> Boolean)? = null,
    onDownload: (suspend (NativeUploadFileInfo) -> Boolean)? = null,
    onDownloadRequest: (suspend (NativeUploadDownloadRequest) -> Boolean)? = null,
    onOpenContainingFolder: (suspend (NativeUploadFileInfo) -> Boolean)? = null,
    onRejected: ((List<NativeUploadRejectedFile>) -> Unit)? = null,
    onPreview: ((NativeUploadFileInfo) -> Unit)? = null,
    renderIcon: (@Composable (NativeUploadFileInfo) -> Unit)? = null,
    trigger: (@Composable (() -> Unit) -> Unit)? = null,
    draggerContent: (@Composable () -> Unit)? = null,
) {
    // Throws IllegalStateException during composition, so this combination fails as soon as it is
    // composed. A null listType passes the check and becomes Text below.
    check(!(abstract && listType == NativeUploadListType.ImageCard)) { "[native/upload]: when the listType is ImageCard, abstract is not supported." }
    // Read once per composition and passed to the dialog, effect, trigger, item and task helpers.
    val locale = NativeThemeDefaults.locale
    // Null request settings fall back to the parameter defaults.
    val name = name ?: "file"
    // These locals shadow the parameters, so every later use in this function sees the non-null
    // values.
    val method = method ?: "POST"
    val data = data ?: emptyMap()
    val headers = headers ?: emptyMap()
    val responseType = responseType ?: ""
    val duplicatePolicy = duplicatePolicy ?: NativeUploadDuplicatePolicy.Allow
    val listType = listType ?: NativeUploadListType.Text
    // This scope is tied to the composition, so a remove, retry, download or upload coroutine
    // started here is cancelled when NativeUpload leaves the composition.
    val scope = rememberCoroutineScope()
    val formState = rememberNativeFormFieldState(size, disabled, null)
    // Later code checks this form-state value, not the raw disabled parameter, so a disabled state
    // supplied through the form field state is honoured too.
    val effectiveDisabled = formState.disabled
    // Because remember has no keys, defaultFileList is read only on first composition, and later
    // changes to it are ignored. Each entry goes through nativeUploadSettleFile before it is
    // stored.
    val innerFileList = remember { mutableStateOf(defaultFileList.map { nativeUploadSettleFile(it) }) }
    // A non-null fileList takes priority and innerFileList is then not shown. The settle mapping
    // runs again on every recomposition and builds a new list each time.
    val mergedFileList = fileList?.map { nativeUploadSettleFile(it) } ?: innerFileList.value
    // Null means there is no in-progress working copy of the list. The helpers receive this holder
    // alongside the file lists.
    val operationFileList = remember { mutableStateOf<List<NativeUploadFileInfo>?>(null) }
    // This is a plain mutable map, not snapshot state, so adding or removing a handler never
    // triggers recomposition. It is remembered, so the same map is shared by every helper across
    // recompositions.
    val cancelHandlers = remember { mutableMapOf<String, () -> Unit>() }

    // The key is compared with equals, so the working copy is cleared only when the displayed list
    // actually changes, not on every recomposition.
    LaunchedEffect(mergedFileList) {
        operationFileList.value = null
    }

    // The state value is updated on each recomposition without restarting effects, so suspended
    // tasks that read .value later see the current list and callbacks.
    val latestFileList = rememberUpdatedState(mergedFileList)
    val latestCustomRequest = rememberUpdatedState(customRequest)
    val latestOnFinish = rememberUpdatedState(onFinish)
    val latestOnError = rememberUpdatedState(onError)
    val latestOnChange = rememberUpdatedState(onChange)
    val latestOnUpdateFileList = rememberUpdatedState(onUpdateFileList)
    val latestOnBeforeUpload = rememberUpdatedState(onBeforeUpload)
    val latestOnRemove = rememberUpdatedState(onRemove)
    val latestOnRetry = rememberUpdatedState(onRetry)
    val latestOnDownload = rememberUpdatedState(onDownload)
    val latestOnDownloadRequest = rememberUpdatedState(onDownloadRequest)
    val latestOnOpenContainingFolder = rememberUpdatedState(onOpenContainingFolder)
    val latestOnRejected = rememberUpdatedState(onRejected)
    val latestOnPreview = rememberUpdatedState(onPreview)
    val latestFileDialog = rememberUpdatedState(fileDialog)
    val latestShouldUseThumbnailSource = rememberUpdatedState(shouldUseThumbnailSource)
    val latestCreateThumbnailSource = rememberUpdatedState(createThumbnailSource)
    // When directoryDnd is null, drag and drop follows the directory setting. For example,
    // directory = true with directoryDnd = null gives true.
    val resolvedDirectoryDnd = directoryDnd ?: directory
    // Preview state is handed to NativeUploadFileItems and read by NativeImagePreview at the end
    // of this function.
    val previewImageSources = remember { mutableStateOf<List<String>>(emptyList()) }
    val previewImageCurrent = remember { mutableStateOf(0) }
    val previewImageVisible = remember { mutableStateOf(false) }
    // With max = 3 and three files this is true; with max = 0 it is true even for an empty list;
    // with max = null it is never true.
    val maxReached = max != null && mergedFileList.size >= max

    // Connects the external controller to this upload instance while it is composed.
    DisposableEffect(controller, effectiveDisabled, mergedFileList) {
        // This call's result is the DisposableEffect result, so its disposal runs before each
        // re-run. The effect re-runs only when the controller, the disabled state or the merged
        // list changes. Changing only multiple, accept or the request settings does not rebind
        // until one of those keys changes.
        nativeUploadEffect(
            controller = controller,
            fileList = fileList,
            latestOnUpdateFileList = latestOnUpdateFileList,
            cancelHandlers = cancelHandlers,
            latestFileList = latestFileList,
            operationFileList = operationFileList,
            locale = locale,
            latestOnChange = latestOnChange,
            innerFileList = innerFileList,
            resolvedDisabled = effectiveDisabled,
            maxReached = maxReached,
            multiple = multiple,
            directory = directory,
            accept = accept,
            latestFileDialog = latestFileDialog,
            scope = scope,
            resolvedDirectoryDnd = resolvedDirectoryDnd,
            latestOnRejected = latestOnRejected,
            defaultUpload = defaultUpload,
            maxFileSize = maxFileSize,
            duplicatePolicy = duplicatePolicy,
            max = max,
            latestOnBeforeUpload = latestOnBeforeUpload,
            latestCustomRequest = latestCustomRequest,
            action = action,
            name = name,
            method = method,
            data = data,
            headers = headers,
            withCredentials = withCredentials,
            responseType = responseType,
            latestOnFinish = latestOnFinish,
            latestOnError = latestOnError,
        )
    }

    // The trigger is disabled when the whole component is disabled or the file limit is reached.
    val triggerDisabled = effectiveDisabled || maxReached

    // This lambda is rebuilt on every recomposition, so it captures the current flags and request
    // settings. Lambdas passed down earlier keep the values they captured.
    val openFileDialog =
        {
            nativeUploadOpenFileDialog(
                resolvedDisabled = effectiveDisabled,
                maxReached = maxReached,
                locale = locale,
                multiple = multiple,
                directory = directory,
                accept = accept,
                latestFileDialog = latestFileDialog,
                scope = scope,
                resolvedDirectoryDnd = resolvedDirectoryDnd,
                latestOnRejected = latestOnRejected,
                defaultUpload = defaultUpload,
                maxFileSize = maxFileSize,
                duplicatePolicy = duplicatePolicy,
                max = max,
                cancelHandlers = cancelHandlers,
                latestFileList = latestFileList,
                operationFileList = operationFileList,
                fileList = fileList,
                latestOnUpdateFileList = latestOnUpdateFileList,
                latestOnChange = latestOnChange,
                innerFileList = innerFileList,
                latestOnBeforeUpload = latestOnBeforeUpload,
                latestCustomRequest = latestCustomRequest,
                action = action,
                name = name,
                method = method,
                data = data,
                headers = headers,
                withCredentials = withCredentials,
                responseType = responseType,
                latestOnFinish = latestOnFinish,
                latestOnError = latestOnError,
            )
        }

    // The same trigger content is placed above the list for Text-style lists, and is handed to
    // NativeUploadFileItems so ImageCard mode can draw it inside the card grid.
    val triggerContent: @Composable () -> Unit = {
        NativeUploadTrigger(
            trigger = trigger,
            triggerDisabled = triggerDisabled,
            formState = formState,
            dragger = dragger,
            open = openFileDialog,
            resolvedDisabled = effectiveDisabled,
            scope = scope,
            directory = directory,
            resolvedDirectoryDnd = resolvedDirectoryDnd,
            multiple = multiple,
            latestFileList = latestFileList,
            accept = accept,
            locale = locale,
            maxFileSize = maxFileSize,
            duplicatePolicy = duplicatePolicy,
            max = max,
            cancelHandlers = cancelHandlers,
            fileList = fileList,
            latestOnUpdateFileList = latestOnUpdateFileList,
            latestOnChange = latestOnChange,
            latestOnBeforeUpload = latestOnBeforeUpload,
            latestOnRejected = latestOnRejected,
            defaultUpload = defaultUpload,
            latestCustomRequest = latestCustomRequest,
            action = action,
            name = name,
            method = method,
            data = data,
            headers = headers,
            withCredentials = withCredentials,
            responseType = responseType,
            latestOnFinish = latestOnFinish,
            latestOnError = latestOnError,
            listType = listType,
            draggerContent = draggerContent,
            triggerText = triggerText,
            operationFileList = operationFileList,
            innerFileList = innerFileList,
        )
    }

    // With abstract set, the column does not fill the width. When disabled, the whole tree,
    // trigger included, is drawn at half opacity.
    Column(
        modifier =
            modifier
                .then(if (abstract) Modifier else Modifier.fillMaxWidth())
                .alpha(if (effectiveDisabled) 0.5f else 1f),
        verticalArrangement = Arrangement.spacedBy(if (listType == NativeUploadListType.ImageCard) 0.dp else 8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // ImageCard mode skips the trigger here because NativeUploadFileItems receives it with
        // showTrigger and maxReached. Hiding it when the limit is reached stops the dialog from
        // opening at the limit.
        if (showTrigger && listType != NativeUploadListType.ImageCard && !maxReached) {
            triggerContent()
        }
        if (showFileList) {
            if (listType == NativeUploadListType.ImageCard) {
                // Cards wrap onto new lines with 8dp gaps in both directions, and the outer column
                // adds no spacing in this mode.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A null downloadMode falls back to Open, the same fallback used for the row
                    // callbacks below.
                    NativeUploadFileItems(
                        mergedFileList = mergedFileList,
                        showTrigger = showTrigger,
                        maxReached = maxReached,
                        triggerContent = triggerContent,
                        resolvedDisabled = effectiveDisabled,
                        showCancelButton = showCancelButton,
                        showRemoveButton = showRemoveButton,
                        showRetryButton = showRetryButton,
                        showDownloadButton = showDownloadButton,
                        showOpenFolderButton = showOpenFolderButton,
                        showPreviewButton = showPreviewButton,
                        renderIcon = renderIcon,
                        latestShouldUseThumbnailSource = latestShouldUseThumbnailSource,
                        latestCreateThumbnailSource = latestCreateThumbnailSource,
                        scope = scope,
                        latestFileList = latestFileList,
                        latestOnRemove = latestOnRemove,
                        cancelHandlers = cancelHandlers,
                        fileList = fileList,
                        latestOnUpdateFileList = latestOnUpdateFileList,
                        latestOnChange = latestOnChange,
                        latestOnRetry = latestOnRetry,
                        latestCustomRequest = latestCustomRequest,
                        action = action,
                        name = name,
                        method = method,
                        data = data,
                        headers = headers,
                        withCredentials = withCredentials,
                        responseType = responseType,
                        latestOnFinish = latestOnFinish,
                        latestOnError = latestOnError,
                        locale = locale,
                        downloadMode = downloadMode ?: NativeUploadDownloadMode.Open,
                        latestOnDownload = latestOnDownload,
                        latestOnDownloadRequest = latestOnDownloadRequest,
                        latestOnOpenContainingFolder = latestOnOpenContainingFolder,
                        latestOnPreview = latestOnPreview,
                        operationFileList = operationFileList,
                        innerFileList = innerFileList,
                        previewImageSources = previewImageSources,
                        previewImageCurrent = previewImageCurrent,
                        previewImageVisible = previewImageVisible,
                    )
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Rows are keyed only by position, and each row receives the file and its
                    // index. The thumbnail and preview callbacks are read from their state holders
                    // at composition time. A preview action is offered only while onPreview is
                    // non-null.
                    mergedFileList.forEachIndexed { index, file ->
                                    NativeUploadFileRow(
                                        file,
                                        index,
                                        listType,
                                        effectiveDisabled,
                                        showCancelButton,
                                        showRemoveButton,
                                        showRetryButton,
                                        showDownloadButton,
                                        showOpenFolderButton,
                                        renderIcon,
                                        latestShouldUseThumbnailSource.value,
                                        latestCreateThumbnailSource.value,
                                        latestOnPreview.value != null,
                                        {
                                            // Each row action runs in a coroutine so that suspend
                                            // hooks such as onRemove can await without blocking
                                            // composition. The lambda argument is the file whose
                                            // row triggered the action.
                                            scope.launch {
                                                nativeUploadRemoveTask(
                                                    latestOnRemove, it, latestFileList, operationFileList, cancelHandlers,
                                                    fileList, latestOnUpdateFileList, latestOnChange, innerFileList,
                                                )
                                            }
                                        },
                                        {
                                            scope.launch {
                                                // Retry receives effectiveDisabled and the request
                                                // settings as they were at this composition, while
                                                // the callbacks are read through their state holders
                                                // when the task runs.
                                                nativeUploadRetryTask(
                                                    latestOnRetry, it, effectiveDisabled, latestFileList, operationFileList,
                                                    latestCustomRequest, action, name, method, data, headers, withCredentials,
                                                    responseType, locale, fileList, latestOnUpdateFileList, latestOnChange,
                                                    innerFileList, scope, cancelHandlers, latestOnFinish, latestOnError,
                                                )
                                            }
                                        },
                                        {
                                            scope.launch {
                                                // A null downloadMode again falls back to Open
                                                // before the mode, onDownload and onDownloadRequest
                                                // are passed to the download task.
                                                nativeUploadDownloadTask(it, downloadMode ?: NativeUploadDownloadMode.Open, latestOnDownload, latestOnDownloadRequest,
                                                )
                                            }
                                        },
                                        {
                                            scope.launch {
                                                // Runs the open-folder task for this row's file with
                                                // onOpenContainingFolder in its own coroutine, like
                                                // the other row actions.
                                                nativeUploadOpenFolderTask(it, latestOnOpenContainingFolder,
                                                )
                                            }
                                        },
                                        { latestOnPreview.value?.invoke(it) },
                                    )
                                }
                }
            }
        }
    }
    // The preview sits outside the column, so it stays composed even when showFileList is false.
    // Closing it clears the sources but keeps the current index until NativeImagePreview reports a
    // new one.
    NativeImagePreview(
        srcList = previewImageSources.value,
        current = previewImageCurrent.value,
        show = previewImageVisible.value,
        onUpdateShow = {
            previewImageVisible.value = it
            if (!it) {
                previewImageSources.value = emptyList()
            }
        },
        onUpdateCurrent = { previewImageCurrent.value = it },
    )
}
