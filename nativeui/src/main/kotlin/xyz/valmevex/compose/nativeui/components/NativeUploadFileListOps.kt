/*
 * Holds the file-list operations for an upload component, plus desktop helpers to reveal, save and
 * resolve local files. Each list operation reads the working list from nativeUploadCurrentList,
 * builds a new list, and passes it to nativeUploadEmitFileList. That function stores the result as
 * the operation list and copies it into the inner list only when no fileList is passed in. It then
 * notifies the update and change callbacks. Cancel handlers are keyed by file id and are taken out
 * of the map before they run, so a handler runs at most once.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import java.awt.Desktop
import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.nio.file.StandardCopyOption

// Falls back to opening the parent folder when the file itself cannot be revealed.
internal fun nativeUploadOpenContainingFolderDefault(file: NativeUploadFileInfo) {
    // runCatching keeps any desktop or security exception away from the caller, and because it is
    // inline, each bare return leaves the whole function quietly.
    runCatching {
        if (!Desktop.isDesktopSupported()) return
        // A null target means there is no local file to show, so nothing happens.
        val target = nativeUploadLocalOpenTarget(file) ?: return
        val desktop = Desktop.getDesktop()
        // browseFileDirectory can throw on platforms that lack it, so its success is checked here
        // instead of assumed.
        val folderOpened = runCatching { desktop.browseFileDirectory(target) }.isSuccess
        if (!folderOpened) {
            val parent = target.parentFile ?: return
            // The parent folder is opened only when it still exists, and a missing parent does
            // nothing.
            if (parent.exists()) desktop.open(parent)
        }
    }
}

/**
 * Shows an AWT save dialog with no owner frame and returns the chosen file, or null if the user
 * cancels.
 */
internal fun nativeUploadChooseSaveFile(suggestedFileName: String): File? {
    val dialog = FileDialog(null as Frame?, "Save File", FileDialog.SAVE)
    dialog.file = suggestedFileName
    // A FileDialog is modal by default, so this call blocks until the user closes the dialog.
    dialog.isVisible = true
    // dialog.file is null after a cancel. Otherwise the chosen name is joined to the chosen
    // directory.
    val selected = dialog.file?.let { fileName -> File(dialog.directory, fileName) }
    // Frees the dialog's native resources after the result has been read.
    dialog.dispose()
    return selected
}

/**
 * Returns true only when the copy finishes. A null target, such as a cancelled dialog, or a file
 * with no local source returns false without touching disk.
 */
internal fun nativeUploadSaveLocalFileAs(file: NativeUploadFileInfo, target: File?): Boolean {
    if (target == null) return false
    val source = nativeUploadLocalOpenTarget(file) ?: return false
    return runCatching {
        // The result of mkdirs is ignored, and a folder that still cannot be used shows up as a
        // copy failure that becomes false.
        target.parentFile?.mkdirs()
        // REPLACE_EXISTING overwrites an existing target instead of throwing
        // FileAlreadyExistsException.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        true
    }.getOrElse { false }
}

internal fun nativeUploadFileFromFileUrl(url: String): File? {
    return runCatching {
        val uri = URI(url)
        if (!uri.scheme.equals("file", ignoreCase = true)) return null
        File(uri)
    }.getOrNull()
}

private fun nativeUploadIsImageItem(it: NativeUploadFileInfo) = nativeUploadIsImage(it)

private fun nativeUploadGetInnerFileList(innerFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>): List<NativeUploadFileInfo> = innerFileList.value

private fun nativeUploadSetInnerFileList(innerFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>>, value: List<NativeUploadFileInfo>) {
    innerFileList.value = value
}

private fun nativeUploadGetOperationFileList(operationFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>?>): List<NativeUploadFileInfo>? = operationFileList.value

private fun nativeUploadSetOperationFileList(operationFileList: androidx.compose.runtime.MutableState<List<NativeUploadFileInfo>?>, value: List<NativeUploadFileInfo>?) {
    operationFileList.value = value
}

private fun nativeUploadGetPreviewImageSources(previewImageSources: androidx.compose.runtime.MutableState<List<String>>): List<String> = previewImageSources.value

private fun nativeUploadSetPreviewImageSources(previewImageSources: androidx.compose.runtime.MutableState<List<String>>, value: List<String>) {
    previewImageSources.value = value
}

private fun nativeUploadGetPreviewImageCurrent(previewImageCurrent: androidx.compose.runtime.MutableState<Int>): Int = previewImageCurrent.value

private fun nativeUploadSetPreviewImageCurrent(previewImageCurrent: androidx.compose.runtime.MutableState<Int>, value: Int) {
    previewImageCurrent.value = value
}

private fun nativeUploadGetPreviewImageVisible(previewImageVisible: androidx.compose.runtime.MutableState<Boolean>): Boolean = previewImageVisible.value

private fun nativeUploadSetPreviewImageVisible(previewImageVisible: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    previewImageVisible.value = value
}

// The list being operated on takes precedence over the latest externally supplied list.
internal fun nativeUploadCurrentList(
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>
): List<NativeUploadFileInfo> = nativeUploadGetOperationFileList(operationFileList) ?: latestFileList.value

/**
 * next becomes the working list for later operations, and changedFile is the single file reported
 * in the change event.
 */
internal fun nativeUploadEmitFileList(
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    next: List<NativeUploadFileInfo>,
    changedFile: NativeUploadFileInfo
) {
    // Storing the list first lets a later operation in the same handler build on this result
    // instead of on a stale latestFileList, as in the cancel loop.
    nativeUploadSetOperationFileList(operationFileList, next)
    // A non-null fileList means the caller owns the list, so the inner list is left as it is and
    // the callbacks carry the change.
    if (fileList == null) {
        nativeUploadSetInnerFileList(innerFileList, next)
    }
    latestOnUpdateFileList.value?.invoke(next)
    latestOnChange.value?.invoke(NativeUploadChange(file = changedFile, fileList = next))
}

internal fun nativeUploadReplaceFile(
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    next: NativeUploadFileInfo
) {
    // Swaps entries by id. For [a, b, c] and a next with b's id, the result is [a, next, c], and
    // every entry sharing that id is replaced.
    val nextList = nativeUploadCurrentList(latestFileList, operationFileList).map { if (it.id == next.id) next else it }
    // If no entry has this id, for example because the file was already removed, nothing is
    // emitted and no callback runs.
    if (nextList.any { it.id == next.id }) {
        nativeUploadEmitFileList(fileList, latestOnUpdateFileList, latestOnChange, operationFileList, innerFileList, nextList, next)
    }
}

internal fun nativeUploadCancelFile(
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    locale: NativeLocale,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    fileId: String? = null
) {
    // A null fileId cancels every file that has a handler registered. The keys are copied first
    // because remove changes the map during the loop.
    val ids = if (fileId != null) listOf(fileId) else cancelHandlers.keys.toList()
    ids.forEach { id ->
        cancelHandlers.remove(id)?.invoke()
        // The list is read again on each pass so earlier replacements are seen. Only files still
        // in Uploading status get marked, and other ids just lose their handler.
        val file = nativeUploadCurrentList(latestFileList, operationFileList).firstOrNull { it.id == id && it.status == NativeUploadFileStatus.Uploading } ?: return@forEach
        // A cancelled upload is shown as an Error carrying the localized upload.canceled message.
        nativeUploadReplaceFile(
            latestFileList,
            operationFileList,
            fileList,
            latestOnUpdateFileList,
            latestOnChange,
            innerFileList,
            file.copy(
                status = NativeUploadFileStatus.Error,
                errorMessage = locale.t("upload.canceled", fallback = "已取消")
            )
        )
    }
}

internal fun nativeUploadRemoveFile(
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    file: NativeUploadFileInfo
) {
    // Any pending handler is taken out and run whatever the file's status, so a running upload
    // stops before the file leaves the list.
    cancelHandlers.remove(file.id)?.invoke()
    // The list is emitted even when the id was not in it, so callbacks still receive the unchanged
    // list.
    val next = nativeUploadCurrentList(latestFileList, operationFileList).filterNot { it.id == file.id }
    // Removed status appears only in the change event, because the emitted list no longer holds
    // the file.
    val removed = file.copy(status = NativeUploadFileStatus.Removed)
    nativeUploadEmitFileList(fileList, latestOnUpdateFileList, latestOnChange, operationFileList, innerFileList, next, removed)
}

internal fun nativeUploadRemoveFileWithCancel(
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    file: NativeUploadFileInfo
) {
    // For an uploading file, the handler is taken out and run here, and the removal inside
    // nativeUploadRemoveFile then finds no entry, so it runs only once.
    if (file.status == NativeUploadFileStatus.Uploading) cancelHandlers.remove(file.id)?.invoke()
    nativeUploadRemoveFile(cancelHandlers, latestFileList, operationFileList, fileList, latestOnUpdateFileList, latestOnChange, innerFileList, file)
}

internal fun nativeUploadFinishFile(
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestOnFinish: State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    fileId: String
) {
    // The handler is dropped without being run, since the upload has already ended.
    cancelHandlers.remove(fileId)
    // An id that is no longer in the list, for example because the file was removed meanwhile, is
    // ignored.
    val file = nativeUploadCurrentList(latestFileList, operationFileList).firstOrNull { it.id == fileId } ?: return
    // Percentage is forced to 100 and any earlier error message is cleared.
    val completed = file.copy(status = NativeUploadFileStatus.Finished, percentage = 100, errorMessage = null)
    // onFinish may return a replacement file. A null result, or no callback at all, keeps the
    // completed copy.
    val next = latestOnFinish.value?.invoke(NativeUploadFinish(file = completed)) ?: completed
    nativeUploadReplaceFile(latestFileList, operationFileList, fileList, latestOnUpdateFileList, latestOnChange, innerFileList, nativeUploadSettleFile(next))
}

internal fun nativeUploadErrorFile(
    cancelHandlers: MutableMap<String, () -> Unit>,
    latestOnError: State<((NativeUploadError) -> NativeUploadFileInfo?)?>,
    latestFileList: State<List<NativeUploadFileInfo>>,
    operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    fileList: List<NativeUploadFileInfo>?,
    latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    innerFileList: MutableState<List<NativeUploadFileInfo>>,
    fileId: String,
    message: String? = null
) {
    // As on finish, the handler is dropped without being run.
    cancelHandlers.remove(fileId)
    val file = nativeUploadCurrentList(latestFileList, operationFileList).firstOrNull { it.id == fileId } ?: return
    // Percentage keeps its value or falls back to 0, and a null message keeps the file's existing
    // errorMessage.
    val failed = file.copy(status = NativeUploadFileStatus.Error, percentage = file.percentage ?: 0, errorMessage = message ?: file.errorMessage)
    // onError may return a replacement file, and a null result keeps the failed copy.
    val next = latestOnError.value?.invoke(NativeUploadError(file = failed)) ?: failed
    nativeUploadReplaceFile(latestFileList, operationFileList, fileList, latestOnUpdateFileList, latestOnChange, innerFileList, nativeUploadSettleFile(next))
}
