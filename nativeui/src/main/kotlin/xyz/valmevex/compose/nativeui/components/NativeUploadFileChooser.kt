/*
 * Supports a desktop file-upload component. It maps icon kinds to drawables, draws rounded
 * borders, and assigns ids. It also opens native file and folder pickers, expands folders into
 * files, reads dropped files and derives keys for spotting duplicates. Files picked in a dialog or
 * dropped onto the component can be expanded into selected files carrying a slash-rooted relative
 * path. Those can then become file-info records, whose missing metadata is filled in from disk.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragData
import androidx.compose.ui.draganddrop.dragData
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import java.io.FilenameFilter
import java.net.URI
import javax.swing.JFileChooser
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.upload_add
import xyz.valmevex.compose.nativeui.generated.resources.upload_attach
import xyz.valmevex.compose.nativeui.generated.resources.upload_cancel
import xyz.valmevex.compose.nativeui.generated.resources.upload_document
import xyz.valmevex.compose.nativeui.generated.resources.upload_download
import xyz.valmevex.compose.nativeui.generated.resources.upload_eye
import xyz.valmevex.compose.nativeui.generated.resources.upload_folder
import xyz.valmevex.compose.nativeui.generated.resources.upload_image
import xyz.valmevex.compose.nativeui.generated.resources.upload_retry
import xyz.valmevex.compose.nativeui.generated.resources.upload_trash

/**
 * Each icon kind maps to exactly one drawable, so adding an enum constant forces a new branch
 * here.
 */
@OptIn(ExperimentalResourceApi::class)
internal fun NativeUploadIconKind.iconResource(): DrawableResource = when (this) {
    NativeUploadIconKind.Attach -> Res.drawable.upload_attach
    NativeUploadIconKind.Document -> Res.drawable.upload_document
    NativeUploadIconKind.Image -> Res.drawable.upload_image
    NativeUploadIconKind.Trash -> Res.drawable.upload_trash
    NativeUploadIconKind.Cancel -> Res.drawable.upload_cancel
    NativeUploadIconKind.Retry -> Res.drawable.upload_retry
    NativeUploadIconKind.Download -> Res.drawable.upload_download
    NativeUploadIconKind.Folder -> Res.drawable.upload_folder
    NativeUploadIconKind.Eye -> Res.drawable.upload_eye
    NativeUploadIconKind.Plus -> Res.drawable.upload_add
}

internal fun Modifier.nativeUploadDashedBorder(color: Color, width: Float): Modifier = drawWithContent {
    // Content is drawn first, so the border is painted on top of it.
    drawContent()
    val strokeWidth = width
    val radius = androidx.compose.ui.geometry.CornerRadius(12.dp.toPx(), 12.dp.toPx())
    // The rectangle is inset by half the stroke so the stroke stays inside the bounds; with width
    // 4 it starts at (2, 2) and is 4 px smaller each way. Dashes are 12 px on and 8 px off.
    drawRoundRect(
        color = color,
        topLeft = androidx.compose.ui.geometry.Offset(strokeWidth / 2f, strokeWidth / 2f),
        size = androidx.compose.ui.geometry.Size(size.width - strokeWidth, size.height - strokeWidth),
        cornerRadius = radius,
        style = Stroke(width = strokeWidth, pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f), 0f))
    )
}

internal fun Modifier.nativeUploadSolidBorder(color: Color, width: Float): Modifier = drawWithContent {
    // Same geometry as the dashed border, with a continuous stroke.
    drawContent()
    val strokeWidth = width
    val radius = androidx.compose.ui.geometry.CornerRadius(12.dp.toPx(), 12.dp.toPx())
    drawRoundRect(
        color = color,
        topLeft = androidx.compose.ui.geometry.Offset(strokeWidth / 2f, strokeWidth / 2f),
        size = androidx.compose.ui.geometry.Size(size.width - strokeWidth, size.height - strokeWidth),
        cornerRadius = radius,
        style = Stroke(width = strokeWidth)
    )
}

/**
 * Shared by the whole process; being atomic, concurrent callers never get the same number.
 */
private val nativeUploadIdCounter = java.util.concurrent.atomic.AtomicLong()

/**
 * The first call yields "upload-1", the next "upload-2"; ids are unique only within one run.
 */
internal fun nativeUploadNextId(prefix: String = "upload"): String = "$prefix-${nativeUploadIdCounter.incrementAndGet()}"

/**
 * Fills only fields that are null and keeps every value already set. A null percentage becomes 0
 * while uploading and 100 once finished; other statuses keep it as is.
 */
internal fun nativeUploadSettleFile(file: NativeUploadFileInfo): NativeUploadFileInfo {
    val nextPercentage = when (file.status) {
        NativeUploadFileStatus.Uploading -> file.percentage ?: 0
        NativeUploadFileStatus.Finished -> file.percentage ?: 100
        else -> file.percentage
    }
    return file.copy(
        fullPath = file.fullPath ?: file.file?.let { "/${it.name}" },
        size = file.size ?: file.file?.length(),
        lastModified = file.lastModified ?: file.file?.lastModified(),
        percentage = nextPercentage,
        type = file.type ?: file.file?.let(::nativeUploadProbeType)
    )
}

/**
 * Every call takes a fresh id and starts progress at 0, so selecting the same file twice gives two
 * distinct records.
 */
internal fun nativeUploadFileInfoFromSelection(selected: NativeUploadSelectedFile, batchId: String): NativeUploadFileInfo = NativeUploadFileInfo(
    id = nativeUploadNextId(),
    name = selected.file.name,
    batchId = batchId,
    file = selected.file,
    fullPath = selected.fullPath,
    size = selected.file.length(),
    lastModified = selected.file.lastModified(),
    percentage = 0,
    type = nativeUploadProbeType(selected.file)
)

/**
 * A null result means nothing was chosen. For folders the macOS native dialog is tried first; off
 * macOS, or when it yields nothing, the Swing chooser is shown.
 */
internal fun nativeUploadChooseFiles(title: String, multiple: Boolean, directory: Boolean, accept: String?): List<File>? {
    if (!directory) return nativeUploadChooseSystemFiles(title, multiple, accept)
    return nativeUploadChooseSystemDirectory(title) ?: nativeUploadChooseSwingDirectory(title, multiple)
}

private fun nativeUploadChooseSystemFiles(title: String, multiple: Boolean, accept: String?): List<File>? {
    val dialog = FileDialog(null as Frame?, title, FileDialog.LOAD)
    dialog.isMultipleMode = multiple
    // Filter and initial name pattern are set only when accept yields a filter, that is when it is
    // not blank.
    nativeUploadFilenameFilter(accept)?.let {
        dialog.filenameFilter = it
        nativeUploadAcceptPattern(accept)?.let(dialog::setFile)
    }
    return try {
        // FileDialog is modal, so this blocks until the user closes it.
        dialog.isVisible = true
        val files = if (multiple) {
            dialog.files?.toList().orEmpty()
        } else {
            // In single mode the chosen name is joined to the dialog's directory.
            listOfNotNull(dialog.file?.let { File(dialog.directory, it) })
        }
        // An empty selection becomes null so callers treat it like a cancel.
        files.takeIf { it.isNotEmpty() }
    } finally {
        dialog.dispose()
    }
}

private fun nativeUploadChooseSystemDirectory(title: String): List<File>? {
    // Returning null here lets the caller fall through to the Swing chooser.
    if (!nativeUploadIsMacOs()) return null
    val key = "apple.awt.fileDialogForDirectories"
    val previous = System.getProperty(key)
    // This property switches the macOS FileDialog to picking folders; the old value is restored in
    // finally so later file dialogs are unaffected.
    System.setProperty(key, "true")
    val dialog = FileDialog(null as Frame?, title, FileDialog.LOAD)
    return try {
        dialog.isVisible = true
        listOfNotNull(dialog.file?.let { File(dialog.directory, it) })
            .filter { it.isDirectory }
            .takeIf { it.isNotEmpty() }
    } finally {
        if (previous == null) System.clearProperty(key) else System.setProperty(key, previous)
        dialog.dispose()
    }
}

private fun nativeUploadChooseSwingDirectory(title: String, multiple: Boolean): List<File>? {
    val chooser = JFileChooser()
    chooser.dialogTitle = title
    chooser.isMultiSelectionEnabled = multiple
    chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
    // Cancel or error both give null.
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null
    return (if (multiple) chooser.selectedFiles.toList() else listOfNotNull(chooser.selectedFile)).takeIf { it.isNotEmpty() }
}

private fun nativeUploadFilenameFilter(accept: String?): FilenameFilter? {
    if (accept.isNullOrBlank()) return null
    return FilenameFilter { dir, name ->
        val candidate = File(dir, name)
        // Directories always pass so the user can still navigate into them.
        candidate.isDirectory || nativeUploadMatchAccept(candidate, accept)
    }
}

/**
 * Only the first extension is used; ".png, .jpg" gives "*.png".
 */
private fun nativeUploadAcceptPattern(accept: String?): String? = nativeUploadAcceptExtensions(accept).firstOrNull()?.let { "*.$it" }

/**
 * A missing os.name becomes an empty string, which counts as not macOS.
 */
private fun nativeUploadIsMacOs(): Boolean = (System.getProperty("os.name").orEmpty()).lowercase().contains("mac")

/**
 * Folders are walked only in directory mode or for drops that allow folders; otherwise a folder
 * yields nothing. Dropping folder "photos" that holds "a/b.png" gives the path "/photos/a/b.png",
 * with forward slashes on every platform.
 */
internal fun nativeUploadExpandFiles(rawFiles: List<File>, directory: Boolean, allowDirectoryDrop: Boolean, fromDrop: Boolean): List<NativeUploadSelectedFile> = rawFiles.flatMap { root ->
    when {
        (directory || (fromDrop && allowDirectoryDrop)) && root.isDirectory -> root.walkTopDown()
            .filter { it.isFile }
            .map { NativeUploadSelectedFile(it, "/${root.name}/${it.relativeTo(root).invariantSeparatorsPath}") }
            .toList()
        // A plain file keeps just its own name under a leading slash; entries that are neither
        // file nor folder are skipped.
        root.isFile -> listOf(NativeUploadSelectedFile(root, "/${root.name}"))
        else -> emptyList()
    }
}

/**
 * Prefers the canonical path, falling back to the absolute path if resolving it throws. Records
 * without a file use fullPath, then name.
 */
internal fun nativeUploadDuplicateKey(file: NativeUploadFileInfo): String = file.file?.let { runCatching { it.canonicalPath }.getOrDefault(it.absolutePath) } ?: file.fullPath ?: file.name

@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
internal fun DragAndDropEvent.nativeUploadReadDroppedFiles(): List<File> {
    // Failing to read drag data, or data that is not a file list, gives an empty list instead of
    // an error.
    val data = runCatching { dragData() }.getOrNull() as? DragData.FilesList ?: return emptyList()
    return data.readFiles().mapNotNull { raw ->
        runCatching {
            val uri = URI(raw)
            // "file:/tmp/a.txt" becomes a File from the URI; a string with no or another scheme is
            // used as a plain path.
            if (uri.scheme.equals("file", ignoreCase = true)) File(uri) else File(raw)
        }.getOrElse {
            // A string that cannot be parsed as a URI, or a file URI File rejects, is retried as a
            // plain path; if that also fails the entry is dropped.
            runCatching { File(raw) }.getOrNull()
        }
    }
}

private fun nativeUploadAcceptExtensions(accept: String?): List<String> {
    if (accept.isNullOrBlank()) return emptyList()
    return accept.split(',')
        .map { it.trim() }
        .filter { it.startsWith(".") && it.length > 1 }
        .map { it.removePrefix(".") }
}
