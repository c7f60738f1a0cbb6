/*
 * Private helpers for a desktop upload component. Row actions (retry, download, open folder) are
 * launched as coroutines in a caller-supplied scope, while preview runs directly. Each callback
 * arrives as a State holder rather than a plain lambda, so whichever callback is current when the
 * action fires is the one used. Hover and drag-over flags are read and written through
 * MutableState, which lets Compose recompose whatever reads them. A wrapper for the trigger
 * content shows a hover cursor and blocks clicks when disabled.
 */
@file:JvmName("NativeUploadKt")

package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeLocale

/**
 * Fire-and-forget: this returns as soon as the retry is launched, before it finishes. Every
 * argument is forwarded in a different order, with target moved to second place and scope passed
 * along as well.
 */
private fun onRetryUploadTarget(
    scope: CoroutineScope,
    latestOnRetry: State<(suspend (NativeUploadFileInfo) -> Unit)?>,
    resolvedDisabled: Boolean,
    latestFileList: State<MutableList<NativeUploadFileInfo>>,
    operationFileList: MutableState<MutableList<NativeUploadFileInfo>>,
    latestCustomRequest: State<((NativeUploadRequestPayload) -> Unit)?>,
    action: String,
    name: String,
    method: String,
    data: Map<String, String>,
    headers: Map<String, String>,
    withCredentials: Boolean,
    responseType: String,
    locale: NativeLocale,
    fileList: List<*>,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    innerFileList: MutableState<MutableList<NativeUploadFileInfo>>,
    cancelHandlers: MutableMap<NativeUploadFileInfo, () -> Unit>,
    latestOnFinish: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnError: State<((NativeUploadFileInfo) -> Unit)?>,
    target: NativeUploadFileInfo,
) {
    scope.launch {
        retryUploadTarget(
            latestOnRetry,
            target,
            resolvedDisabled,
            latestFileList,
            operationFileList,
            latestCustomRequest,
            action,
            name,
            method,
            data,
            headers,
            withCredentials,
            responseType,
            locale,
            fileList,
            latestOnUpdateFileList,
            latestOnChange,
            innerFileList,
            scope,
            cancelHandlers,
            latestOnFinish,
            latestOnError,
        )
    }
}

/**
 * Launches downloadTarget in scope. The mode and both download callbacks are passed on unchanged,
 * so downloadTarget decides which of them applies.
 */
private fun onDownloadTarget(
    scope: CoroutineScope,
    downloadMode: NativeUploadDownloadMode,
    latestOnDownload: State<(suspend (NativeUploadFileInfo) -> Unit)?>,
    latestOnDownloadRequest: State<(suspend (NativeUploadDownloadRequestPayload) -> Unit)?>,
    target: NativeUploadFileInfo,
) { scope.launch { downloadTarget(target, downloadMode, latestOnDownload, latestOnDownloadRequest) } }

private fun onOpenFolderTarget(
    scope: CoroutineScope,
    latestOnOpenContainingFolder: State<(suspend (NativeUploadFileInfo) -> Unit)?>,
    target: NativeUploadFileInfo,
) { scope.launch { openFolderForTarget(target, latestOnOpenContainingFolder) } }

private fun onPreviewTarget(
    latestOnPreview: State<((NativeUploadFileInfo) -> Unit)?>,
    target: NativeUploadFileInfo,
) {
    // The State is read at call time, so a callback replaced after this handler was built still
    // takes effect.
    val onPreview = latestOnPreview.value
    if (onPreview != null) {
        onPreview(target)
    } else {
        // With no preview callback supplied, nativeUploadOpen handles the file as the fallback.
        nativeUploadOpen(target)
    }
}

private fun previewImageVisibilityChanged(
    previewImageVisible: MutableState<Boolean>,
    previewImageSources: MutableState<List<String>>,
    next: Boolean,
) {
    previewImageVisible.value = next
    // Closing the viewer also drops its source list. Opening it leaves the sources as they were,
    // so they must already be set before next is true.
    if (!next) previewImageSources.value = emptyList()
}

private fun previewImageCurrentChanged(
    previewImageCurrent: MutableState<Int>,
    next: Int,
) {
    previewImageCurrent.value = next
}

private fun nativeUploadTriggerTextChanged(text: String) {}

@Composable
private fun NativeUploadTriggerContentBody(
    disabled: Boolean,
    content: @Composable () -> Unit,
) {
    // The pointer icon follows clickability, and the input-blocking modifier is added only when
    // disabled.
    Box(
        modifier = Modifier
            .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
            .then(
                if (disabled) {
                    // Swallows pointer input so a disabled trigger can't be clicked.
                    Modifier.pointerInput(Unit) {
                        // Listening on PointerEventPass.Initial sees each event before the
                        // children do in the Main pass, so their click handlers find the changes
                        // already consumed.
                        awaitPointerEventScope {
                            // The loop never exits by itself. Because the key is Unit, it ends
                            // only when this modifier leaves composition, which happens when
                            // disabled turns false.
                            while (true) {
                                awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
                            }
                        }
                    }
                } else {
                    // When enabled, an empty Modifier adds nothing, so content gets its pointer
                    // events as usual.
                    Modifier
                }
            )
    ) {
        content()
    }
}

private fun nativeUploadDraggerFilesDropped(files: List<File>) {}

private fun nativeUploadDraggerIsHovered(hovered: MutableState<Boolean>): Boolean =
    hovered.value

private fun setNativeUploadDraggerHovered(
    hovered: MutableState<Boolean>,
    value: Boolean,
) { hovered.value = value }

private fun nativeUploadDraggerIsDragOver(dragOver: MutableState<Boolean>): Boolean =
    dragOver.value

private fun setNativeUploadDraggerDragOver(
    dragOver: MutableState<Boolean>,
    value: Boolean,
) { dragOver.value = value }

/**
 * Both conditions must hold: not disabled and at least one dropped file. The && short-circuits, so
 * dropped files are not read at all while disabled.
 */
private fun nativeUploadDraggerAcceptsDrop(
    latestDisabled: State<Boolean>,
    event: DragAndDropEvent,
): Boolean = !latestDisabled.value && event.nativeUploadReadDroppedFiles().isNotEmpty()

private fun nativeUploadDraggerBorder(
    borderColor: State<Color>,
): Color = borderColor.value

/**
 * Entry sets the dragger's hover flag to true. The exit handler below resets it to false.
 */
private fun nativeUploadDraggerPointerEntered(
    hovered: MutableState<Boolean>,
    awaitPointerEventScope: AwaitPointerEventScope,
    it: PointerEvent,
) { setNativeUploadDraggerHovered(hovered, true) }

private fun nativeUploadDraggerPointerExited(
    hovered: MutableState<Boolean>,
    awaitPointerEventScope: AwaitPointerEventScope,
    it: PointerEvent,
) { setNativeUploadDraggerHovered(hovered, false) }

private fun nativeUploadFileRowIsHovered(hovered: MutableState<Boolean>): Boolean =
    hovered.value

private fun setNativeUploadFileRowHovered(
    hovered: MutableState<Boolean>,
    value: Boolean,
) { hovered.value = value }

/**
 * Reading value here registers a snapshot read, so a caller in composition or drawing updates when
 * the alpha changes.
 */
private fun nativeUploadFileRowHoverOverlayAlpha(hoverOverlayAlpha: State<Float>): Float =
    hoverOverlayAlpha.value

private fun nativeUploadFileRowActionAlpha(actionAlpha: State<Float>): Float =
    actionAlpha.value

/**
 * Entering a file row sets its hover flag to true, through the same setter used elsewhere for
 * rows.
 */
private fun nativeUploadFileRowPointerEntered(
    hovered: MutableState<Boolean>,
    awaitPointerEventScope: AwaitPointerEventScope,
    it: PointerEvent,
) { setNativeUploadFileRowHovered(hovered, true) }
