/*
 * Captures the full set of inputs of nativeUploadOpenFileDialog so that opening the file dialog
 * becomes a plain () -> Unit. These inputs cover dialog flags, selection limits, request settings
 * and state holders. Callbacks arrive as State holders and are passed on as holders, not as their
 * current values. Unlike in NativeUploadSubmit, every callback type here is non-null, and action
 * is a non-null String.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import java.io.File

// Callable reference that forwards to the upload's file dialog action with the captured state.
private class NativeUploadOpenFileDialog(
    private val resolvedDisabled: Boolean,
    private val maxReached: Boolean,
    private val locale: NativeLocale,
    private val multiple: Boolean,
    private val directory: Boolean,
    private val accept: String,
    private val latestFileDialog: State<(NativeUploadFileDialogOptions) -> List<File>>,
    private val scope: CoroutineScope,
    private val resolvedDirectoryDnd: Boolean,
    private val latestOnRejected: State<(List<NativeUploadRejectedFile>) -> Unit>,
    private val defaultUpload: Boolean,
    private val maxFileSize: Long?,
    private val duplicatePolicy: NativeUploadDuplicatePolicy,
    private val max: Int?,
    private val cancelHandlers: MutableMap<String, () -> Unit>,
    private val latestFileList: State<List<NativeUploadFileInfo>>,
    private val operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    private val fileList: List<NativeUploadFileInfo>,
    private val latestOnUpdateFileList: State<(List<NativeUploadFileInfo>) -> Unit>,
    private val latestOnChange: State<(NativeUploadChange) -> Unit>,
    private val innerFileList: MutableState<List<NativeUploadFileInfo>>,
    private val latestOnBeforeUpload: State<suspend (NativeUploadBeforeUpload) -> Boolean>,
    private val latestCustomRequest: State<(NativeUploadCustomRequestOptions) -> Unit>,
    private val action: String,
    private val name: String,
    private val method: String,
    private val data: Map<String, String>,
    private val headers: Map<String, String>,
    private val withCredentials: Boolean,
    private val responseType: String,
    private val latestOnFinish: State<(NativeUploadFinish) -> NativeUploadFileInfo>,
    private val latestOnError: State<(NativeUploadError) -> NativeUploadFileInfo>
) : () -> Unit {
    // There are no parameters, so resolvedDisabled, maxReached and every other plain value are
    // those captured at construction. A change to any of them takes effect only through a new
    // instance.
    override fun invoke() {
        // All 32 captured values pass in the same order as the constructor declares them. Each
        // State field hands over the holder itself, so any read of its value by the callee gets
        // the value at that moment. action, headers, data, max, maxFileSize and the other plain
        // values keep what was captured.
        nativeUploadOpenFileDialog(
            resolvedDisabled,
            maxReached,
            locale,
            multiple,
            directory,
            accept,
            latestFileDialog,
            scope,
            resolvedDirectoryDnd,
            latestOnRejected,
            defaultUpload,
            maxFileSize,
            duplicatePolicy,
            max,
            cancelHandlers,
            latestFileList,
            operationFileList,
            fileList,
            latestOnUpdateFileList,
            latestOnChange,
            innerFileList,
            latestOnBeforeUpload,
            latestCustomRequest,
            action,
            name,
            method,
            data,
            headers,
            withCredentials,
            responseType,
            latestOnFinish,
            latestOnError
        )
    }
}
