/*
 * Each call to nativeUploadAddFiles packs its arguments into a new NativeUploadFileState and
 * passes the candidate files and the drop flag to addFiles on it, so each instance serves one add.
 * The class has no list logic of its own. Its three methods forward the stored fields to top-level
 * nativeUpload functions, which keeps those long argument lists in one place. Fields typed as
 * State, such as latestFileList and latestOnChange, are held as the wrappers themselves, so a read
 * sees the value current at that moment. operationFileList and innerFileList are held as
 * MutableState objects from the caller, so any writes that the forwarded functions make to them
 * reach the caller's state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.io.File
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.theme.NativeLocale

// The upload's settings and list state that adding files reads, with the list operations it calls.
internal class NativeUploadFileState(
    val resolvedDisabled: Boolean,
    val scope: CoroutineScope,
    val directory: Boolean,
    val resolvedDirectoryDnd: Boolean,
    val latestOnRejected: State<((List<NativeUploadRejectedFile>) -> Unit)?>,
    val defaultUpload: Boolean,
    val multiple: Boolean,
    val accept: String?,
    val locale: NativeLocale,
    val maxFileSize: Long?,
    val duplicatePolicy: NativeUploadDuplicatePolicy,
    val max: Int?,
    val cancelHandlers: MutableMap<String, () -> Unit>,
    val latestFileList: State<List<NativeUploadFileInfo>>,
    val operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    val fileList: List<NativeUploadFileInfo>?,
    val latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    val latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    val innerFileList: MutableState<List<NativeUploadFileInfo>>,
    val latestOnBeforeUpload: State<(suspend (NativeUploadBeforeUpload) -> Boolean)?>,
    val latestCustomRequest: State<((NativeUploadCustomRequestOptions) -> Unit)?>,
    val action: String?,
    val name: String,
    val method: String,
    val data: Map<String, String>,
    val headers: Map<String, String>,
    val withCredentials: Boolean,
    val responseType: String,
    val latestOnFinish: State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    val latestOnError: State<((NativeUploadError) -> NativeUploadFileInfo?)?>,
) {
    /**
     * Builds the current list from latestFileList and operationFileList together through
     * nativeUploadCurrentList, which decides how the two are combined.
     */
    fun currentList(): List<NativeUploadFileInfo> = nativeUploadCurrentList(latestFileList, operationFileList)

    /**
     * next is the whole proposed list and changedFile is the entry behind the change. Both go to
     * nativeUploadEmitFileList along with fileList, the update and change callbacks, and both
     * mutable lists.
     */
    fun emitFileList(next: List<NativeUploadFileInfo>, changedFile: NativeUploadFileInfo) =
        nativeUploadEmitFileList(fileList, latestOnUpdateFileList, latestOnChange, operationFileList, innerFileList, next, changedFile)

    /**
     * Only fileId changes from call to call. Everything else comes from the fields, including
     * resolvedDisabled, the request settings, scope and cancelHandlers. So a submit made through
     * this instance uses the plain values captured when the instance was built.
     */
    fun submit(fileId: String) = nativeUploadSubmit(
        resolvedDisabled, latestFileList, operationFileList, latestCustomRequest, action, name, method, data, headers,
        withCredentials, responseType, locale, fileList, latestOnUpdateFileList, latestOnChange, innerFileList, scope,
        cancelHandlers, latestOnFinish, latestOnError, fileId,
    )
}

// Adds picked or dropped files through the upload's checks (see NativeUploadFileState.addFiles).
internal fun nativeUploadAddFiles(
    resolvedDisabled: Boolean,
    scope: CoroutineScope,
    directory: Boolean,
    resolvedDirectoryDnd: Boolean,
    latestOnRejected: State<((List<NativeUploadRejectedFile>) -> Unit)?>,
    defaultUpload: Boolean,
    multiple: Boolean,
    accept: String?,
    locale: NativeLocale,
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
    candidates: List<File>,
    fromDrop: Boolean,
) = NativeUploadFileState(
    resolvedDisabled, scope, directory, resolvedDirectoryDnd, latestOnRejected, defaultUpload, multiple, accept, locale,
    maxFileSize, duplicatePolicy, max, cancelHandlers, latestFileList, operationFileList, fileList, latestOnUpdateFileList,
    latestOnChange, innerFileList, latestOnBeforeUpload, latestCustomRequest, action, name, method, data, headers,
    withCredentials, responseType, latestOnFinish, latestOnError,
).addFiles(candidates, fromDrop)
