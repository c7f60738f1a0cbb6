/*
 * Handles how files get into the upload component and how its list is cleared or previewed, and
 * exposes those steps as controller actions. Files come in two ways: the file dialog path
 * (nativeUploadOpenFileDialog) and the dragger's drop handler. Both pass the candidates to
 * nativeUploadAddFiles, and fromDrop tells the two apart. Callbacks arrive as State holders, so
 * each call reads the callback current at that moment. The file list lives in innerFileList and
 * operationFileList, and pending cancellations are kept in cancelHandlers. When fileList is
 * non-null, clearing reports the new list through latestOnUpdateFileList and leaves innerFileList
 * untouched.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import java.io.File
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.theme.NativeLocale

/**
 * Shows a file dialog and passes a non-empty selection to nativeUploadAddFiles. Most parameters
 * are only forwarded unchanged, so this function and nativeUploadEffect must keep the same
 * argument order.
 */
internal fun nativeUploadOpenFileDialog(
    resolvedDisabled: Boolean,
    maxReached: Boolean,
    locale: NativeLocale,
    multiple: Boolean,
    directory: Boolean,
    accept: String?,
    latestFileDialog: State<((NativeUploadFileDialogOptions) -> List<File>?)?>,
    scope: CoroutineScope,
    resolvedDirectoryDnd: Boolean,
    latestOnRejected: State<((List<NativeUploadRejectedFile>) -> Unit)?>,
    defaultUpload: Boolean,
    maxFileSize: Long?,
    duplicatePolicy: NativeUploadDuplicatePolicy,
    max: Int?,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    latestOnBeforeUpload: State<(suspend (NativeUploadBeforeUpload) -> Boolean)?>,
    latestCustomRequest: State<((NativeUploadCustomRequestOptions) -> Unit)?>,
    action: String?,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    latestOnFinish: State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    latestOnError: State<((NativeUploadError) -> NativeUploadFileInfo?)?>,
) {
    // Returns before any dialog appears, so an open request from the controller is also ignored
    // while the component is disabled or the max count is reached.
    if (resolvedDisabled || maxReached) return
    // The arguments are title, multi-select flag, directory flag and accept filter. Directory mode
    // forces multi-select: with multiple = false and directory = true, the second argument is
    // still true.
    val options = NativeUploadFileDialogOptions(
        locale.uploadFileDialogTitle,
        multiple || directory,
        directory,
        accept,
    )
    // If a custom dialog is set, it replaces the default dialog completely; the default is used
    // only when the State holds null.
    val customDialog = latestFileDialog.value
    val selected = if (customDialog != null) customDialog(options) else nativeUploadDefaultFileDialog(options)
    // A cancelled dialog (null) and an empty selection are both dropped here, so
    // nativeUploadAddFiles is never called with zero candidates from this path.
    selected
        ?.takeIf { it.isNotEmpty() }
        ?.let {
            // Execution only gets here when resolvedDisabled is false, yet it is still forwarded
            // so the add step can check it the same way it does for drops.
            nativeUploadAddFiles(
                resolvedDisabled = resolvedDisabled,
                scope = scope,
                directory = directory,
                resolvedDirectoryDnd = resolvedDirectoryDnd,
                latestOnRejected = latestOnRejected,
                defaultUpload = defaultUpload,
                multiple = multiple,
                accept = accept,
                locale = locale,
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
                candidates = it,
                fromDrop = false,
            )
        }
}

/**
 * Opens the built-in image viewer on the target, with every previewable image in the current list
 * as its sources. If the target has no preview source, nothing happens.
 */
internal fun nativeUploadShowInternalImagePreview(
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    previewImageSources: MutableState<List<String>>,
    previewImageCurrent: MutableState<Int>,
    previewImageVisible: MutableState<Boolean>,
    target: NativeUploadFileInfo,
) {
    val targetSource = nativeUploadPreviewSource(target) ?: return
    // The list is read through nativeUploadCurrentList from both the latest list and the operation
    // list. Files that fail the image check or have no source are skipped.
    val sources = nativeUploadCurrentList(latestFileList, operationFileList)
        .filter { nativeUploadCanPreviewImage(it) }
        .mapNotNull { nativeUploadPreviewSource(it) }
    // If no file in the list qualifies, the viewer still shows the target alone rather than an
    // empty gallery.
    previewImageSources.value = sources.ifEmpty { listOf(targetSource) }
    // With images A, B and C in the list and B as the target, current becomes 1. If the target's
    // source is not among the sources, indexOf gives -1 and the index falls back to 0.
    previewImageCurrent.value = previewImageSources.value.indexOf(targetSource).takeIf { it >= 0 } ?: 0
    // Visibility is set last, so the sources and the index are already in place when the viewer
    // reads them.
    previewImageVisible.value = true
}

/**
 * Empties the list. It first calls nativeUploadCancelFile without a uid, unlike cancelAction,
 * which passes one, and then publishes an empty list.
 */
internal fun nativeUploadClear(
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    locale: NativeLocale,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
) {
    nativeUploadCancelFile(
        cancelHandlers,
        latestFileList,
        operationFileList,
        locale,
        fileList,
        latestOnUpdateFileList,
        latestOnChange,
        innerFileList,
    )
    val next = emptyList<NativeUploadFileInfo>()
    // innerFileList is written only in uncontrolled mode. With a caller-supplied fileList, the
    // caller must apply the empty list it receives through the update callback.
    if (fileList == null) innerFileList.value = next
    // The update callback runs in both modes whenever one is set.
    latestOnUpdateFileList.value?.invoke(next)
}

// Registers the controller actions and detaches them again when the effect leaves.
internal fun DisposableEffectScope.nativeUploadEffect(
    controller: NativeUploadController?,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    locale: NativeLocale,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    resolvedDisabled: Boolean,
    maxReached: Boolean,
    multiple: Boolean,
    directory: Boolean,
    accept: String?,
    latestFileDialog: State<((NativeUploadFileDialogOptions) -> List<File>?)?>,
    scope: CoroutineScope,
    resolvedDirectoryDnd: Boolean,
    latestOnRejected: State<((List<NativeUploadRejectedFile>) -> Unit)?>,
    defaultUpload: Boolean,
    maxFileSize: Long?,
    duplicatePolicy: NativeUploadDuplicatePolicy,
    max: Int?,
    latestOnBeforeUpload: State<(suspend (NativeUploadBeforeUpload) -> Boolean)?>,
    latestCustomRequest: State<((NativeUploadCustomRequestOptions) -> Unit)?>,
    action: String?,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    latestOnFinish: State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    latestOnError: State<((NativeUploadError) -> NativeUploadFileInfo?)?>,
): DisposableEffectResult {
    // Plain values such as resolvedDisabled, maxReached and fileList are captured as they were
    // when this effect ran. State parameters are read each time the action is called.
    controller?.clearAction = {
        nativeUploadClear(
            fileList,
            latestOnUpdateFileList,
            cancelHandlers,
            latestFileList,
            operationFileList,
            locale,
            latestOnChange,
            innerFileList,
        )
    }
    // The arguments are positional and must match the parameter order of
    // nativeUploadOpenFileDialog exactly.
    controller?.openAction = {
        nativeUploadOpenFileDialog(
            resolvedDisabled, maxReached, locale, multiple, directory, accept, latestFileDialog,
            scope, resolvedDirectoryDnd, latestOnRejected, defaultUpload, maxFileSize, duplicatePolicy, max,
            cancelHandlers, latestFileList, operationFileList, fileList, latestOnUpdateFileList, latestOnChange, innerFileList,
            latestOnBeforeUpload, latestCustomRequest, action, name, method, data, headers, withCredentials,
            responseType, latestOnFinish, latestOnError,
        )
    }
    // Unlike the other three actions, submitAction receives a NativeUploadSubmit object built from
    // these values, not an inline lambda.
    controller?.submitAction = (
        NativeUploadSubmit(
            resolvedDisabled, latestFileList, operationFileList, latestCustomRequest, action, name, method, data, headers,
            withCredentials, responseType, locale, fileList, latestOnUpdateFileList, latestOnChange, innerFileList,
            scope, cancelHandlers, latestOnFinish, latestOnError,
        )
    )
    // The uid given by the controller is passed as the last argument, so only that file's
    // cancellation is targeted.
    controller?.cancelAction = { uid ->
        nativeUploadCancelFile(
            cancelHandlers,
            latestFileList,
            operationFileList,
            locale,
            fileList,
            latestOnUpdateFileList,
            latestOnChange,
            innerFileList,
            uid,
        )
    }
    // On disposal all four actions are reset to null, so the controller keeps no lambdas that
    // capture this composition's state.
    return onDispose {
        controller?.clearAction = null
        controller?.openAction = null
        controller?.submitAction = null
        controller?.cancelAction = null
    }
}

/**
 * Picks the trigger UI from the first branch that matches, in this order: custom trigger, dragger,
 * image card, then a plain button. A set trigger wins even when dragger is true.
 */
@Composable
internal fun NativeUploadTrigger(
    trigger: (@Composable (() -> Unit) -> Unit)?,
    triggerDisabled: Boolean,
    formState: NativeFormFieldState,
    dragger: Boolean,
    open: () -> Unit,
    resolvedDisabled: Boolean,
    scope: CoroutineScope,
    directory: Boolean,
    resolvedDirectoryDnd: Boolean,
    multiple: Boolean,
    latestFileList: State<List<NativeUploadFileInfo>>,
    accept: String?,
    locale: NativeLocale,
    maxFileSize: Long?,
    duplicatePolicy: NativeUploadDuplicatePolicy,
    max: Int?,
    cancelHandlers: MutableMap<String, () -> Unit>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    latestOnBeforeUpload: State<(suspend (NativeUploadBeforeUpload) -> Boolean)?>,
    latestOnRejected: State<((List<NativeUploadRejectedFile>) -> Unit)?>,
    defaultUpload: Boolean,
    latestCustomRequest: State<((NativeUploadCustomRequestOptions) -> Unit)?>,
    action: String?,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    latestOnFinish: State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    latestOnError: State<((NativeUploadError) -> NativeUploadFileInfo?)?>,
    listType: NativeUploadListType,
    draggerContent: (@Composable () -> Unit)?,
    triggerText: String?,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
) {
    when {
        // The custom trigger receives open and decides itself when to call it.
        // NativeUploadTriggerContent wraps it with the disabled and form state.
        trigger != null -> NativeUploadTriggerContent(triggerDisabled, formState) { trigger(open) }
        dragger -> {
            // The drop lambda is remembered against every value it captures, so
            // NativeUploadDragger gets the same instance across recompositions until one of those
            // keys changes.
            val onDrop: (List<File>) -> Unit = remember(
                resolvedDisabled, scope, directory, resolvedDirectoryDnd, multiple, latestFileList,
                accept, locale, maxFileSize, duplicatePolicy, max, cancelHandlers, fileList, latestOnUpdateFileList,
                latestOnChange, latestOnBeforeUpload, latestOnRejected, defaultUpload, latestCustomRequest,
                action, name, method, data, headers, withCredentials, responseType, latestOnFinish, latestOnError,
            ) {
                {
                    // it holds the dropped files. fromDrop = true marks them as coming from a
                    // drop, not the dialog. Unlike the dialog path, an empty list is not filtered
                    // out here.
                    nativeUploadAddFiles(
                        resolvedDisabled, scope, directory, resolvedDirectoryDnd, latestOnRejected,
                        defaultUpload, multiple, accept, locale, maxFileSize, duplicatePolicy, max,
                        cancelHandlers, latestFileList, operationFileList, fileList, latestOnUpdateFileList, latestOnChange, innerFileList,
                        latestOnBeforeUpload,
                        latestCustomRequest, action, name, method, data, headers, withCredentials,
                        responseType, latestOnFinish, latestOnError, it, fromDrop = true,
                    )
                }
            }
            // A click on the drag area opens the dialog path, while drops go straight to onDrop.
            NativeUploadDragger(
                disabled = triggerDisabled,
                onClick = open,
                onFilesDropped = onDrop,
                content = { NativeUploadDraggerSlot(draggerContent) },
            )
        }
        // The image-card list gets its own trigger. Otherwise a button shows triggerText, or the
        // locale's default upload text when triggerText is null.
        listType == NativeUploadListType.ImageCard -> NativeUploadImageCardTrigger(triggerDisabled, open, draggerContent)
        else -> NativeButton(text = triggerText ?: locale.uploadButtonText, size = formState.size, disabled = triggerDisabled, onClick = open)
    }
}
