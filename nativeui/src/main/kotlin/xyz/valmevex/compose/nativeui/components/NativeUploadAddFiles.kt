/*
 * Expands the raw files, keeps only the first one unless multiple or directory mode is on, and
 * then runs each file through the type, size, duplicate and count checks and the before-upload
 * hook, in that order. Each accepted file is added to the list as it passes, so later files in the
 * same batch see the earlier ones through currentList(). Rejections are collected and reported
 * once, and submission starts only after the whole batch has been processed.
 */
package xyz.valmevex.compose.nativeui.components

import java.io.File
import kotlinx.coroutines.launch

// Takes picked or dropped files, checks each one, adds the accepted ones to the list and
// submits them when automatic upload is on.
internal fun NativeUploadFileState.addFiles(rawFiles: List<File>, fromDrop: Boolean) {
    // A disabled state returns before the coroutine starts, so nothing is added, rejected or
    // reported.
    if (resolvedDisabled) return
    scope.launch {
        val expanded = nativeUploadExpandFiles(rawFiles, directory, resolvedDirectoryDnd, fromDrop)
        // In single mode, dropping three files leaves only the first as a candidate.
        val selected = if (multiple || directory) expanded else expanded.take(1)
        if (selected.isEmpty()) return@launch
        // Every candidate from this call shares this batch id.
        val batchId = nativeUploadNextId("batch")
        val accepted = mutableListOf<NativeUploadFileInfo>()
        val rejected = mutableListOf<NativeUploadRejectedFile>()
        selected.forEach { picked ->
            val candidate = nativeUploadFileInfoFromSelection(picked, batchId)
            // The list is read again for each file because emitFileList may have grown it for
            // earlier files in this batch.
            val existingSnapshot = currentList()
            val duplicateIndex = existingSnapshot.indexOfFirst { nativeUploadDuplicateKey(it) == nativeUploadDuplicateKey(candidate) }
            // The first check that fails decides the reason, so a file that is too large and also
            // a duplicate is reported as MaxSize.
            val rejectReason = when {
                !nativeUploadMatchAccept(picked.file, accept) -> NativeUploadRejectedFile(
                    file = picked.file,
                    reason = NativeUploadRejectReason.Accept,
                    message = locale.t("upload.rejectAccept", fallback = "文件类型不匹配"),
                )
                // A null size skips the size limit.
                maxFileSize != null && candidate.size != null && candidate.size > maxFileSize -> NativeUploadRejectedFile(
                    file = picked.file,
                    reason = NativeUploadRejectReason.MaxSize,
                    message = locale.t("upload.rejectMaxSize", fallback = "文件过大"),
                )
                duplicateIndex >= 0 && duplicatePolicy == NativeUploadDuplicatePolicy.Ignore -> NativeUploadRejectedFile(
                    file = picked.file,
                    reason = NativeUploadRejectReason.Duplicate,
                    message = locale.t("upload.rejectDuplicate", fallback = "文件已存在"),
                )
                // A full list refuses new files but lets a Replace duplicate through, since
                // replacing keeps the count unchanged; with max 3 and three files, a duplicate
                // under Replace passes.
                max != null && existingSnapshot.size >= max &&
                    (duplicateIndex < 0 || duplicatePolicy != NativeUploadDuplicatePolicy.Replace) -> NativeUploadRejectedFile(
                    file = picked.file,
                    reason = NativeUploadRejectReason.MaxCount,
                    message = locale.t("upload.rejectMaxCount", fallback = "文件数量超过限制"),
                )
                else -> null
            }
            if (rejectReason != null) {
                rejected += rejectReason
                return@forEach
            }
            if (duplicateIndex >= 0 && duplicatePolicy == NativeUploadDuplicatePolicy.Replace) {
                // Any pending cancel handler of the old entry runs first, and the replacement
                // skips the before-upload hook.
                cancelHandlers.remove(existingSnapshot[duplicateIndex].id)?.invoke()
                // The new entry goes to the end of the list, not to the old entry's position.
                val replacedList = existingSnapshot.filterIndexed { index, _ -> index != duplicateIndex } + candidate
                emitFileList(replacedList, candidate)
                accepted += candidate
                return@forEach
            }
            // A failing check counts as a refusal; no check at all lets the file through.
            val beforeUploadAllowed = runCatching { latestOnBeforeUpload.value?.invoke(NativeUploadBeforeUpload(candidate, currentList())) ?: true }.getOrDefault(false)
            if (!beforeUploadAllowed) {
                rejected += NativeUploadRejectedFile(
                    file = picked.file,
                    reason = NativeUploadRejectReason.BeforeUpload,
                    message = locale.t("upload.rejectBeforeUpload", fallback = "上传前校验未通过"),
                )
            } else {
                val nextList = currentList() + candidate
                emitFileList(nextList, candidate)
                accepted += candidate
            }
        }
        // Rejections are reported together once, after every file has been checked.
        if (rejected.isNotEmpty()) latestOnRejected.value?.invoke(rejected)
        if (defaultUpload && accepted.isNotEmpty()) {
            accepted.forEach { file ->
                submit(file.id)
            }
        }
    }
}
