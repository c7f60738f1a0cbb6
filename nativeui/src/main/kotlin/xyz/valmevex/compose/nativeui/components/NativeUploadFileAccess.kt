/*
 * Helpers behind a desktop upload component decide which picked files fit an HTML-style accept
 * string, and which image path or URL to show for each uploaded file. They also resolve a local
 * file to open and run the open, save-as and containing-folder actions. Download and folder
 * actions first ask optional suspend callbacks, and treat a missing callback as consent.
 */
package xyz.valmevex.compose.nativeui.components

import java.awt.Desktop
import java.io.File
import java.nio.file.Files
import java.util.Locale

private fun nativeUploadAcceptDescription(accept: String?): String {
    if (accept.isNullOrBlank()) return "All Files"
    val rules = accept.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    val extensions = rules
        .filter { it.startsWith(".") }
        .joinToString(", ") { it.removePrefix(".").uppercase(Locale.ROOT) }
    return if (extensions.isNotBlank()) {
        extensions
    } else if (rules.isNotEmpty()) {
        rules.joinToString(", ")
    } else {
        "Accepted Files"
    }
}

// A rule is either an extension (".png"), a MIME pattern ("image/*") or anything else, which matches every file.
internal fun nativeUploadMatchAccept(file: File, accept: String?): Boolean {
    if (accept.isNullOrBlank()) return true
    // If the type cannot be probed, the empty type never splits into two parts, so every MIME rule
    // fails for this file.
    val type = nativeUploadProbeType(file) ?: ""
    val name = file.name.lowercase(Locale.ROOT)
    return accept.split(',').map { it.trim().lowercase(Locale.ROOT) }.any { rule ->
        when {
            rule.isBlank() -> false
            // Both sides are lower-cased, so the rule ".PNG" matches "photo.png".
            rule.startsWith(".") -> name.endsWith(rule)
            rule.contains("/") -> {
                val acceptParts = rule.split('/', limit = 2)
                val typeParts = type.split('/', limit = 2)
                acceptParts.size == 2 && typeParts.size == 2 &&
                    (acceptParts[0] == "*" || acceptParts[0] == typeParts[0]) &&
                    (acceptParts[1] == "*" || acceptParts[1] == typeParts[1])
            }
            else -> true
        }
    }
}

internal fun nativeUploadProbeType(file: File): String? =
    runCatching { Files.probeContentType(file.toPath()) }.getOrNull()

internal fun nativeUploadIsImage(file: NativeUploadFileInfo): Boolean =
    file.type?.startsWith("image/") == true ||
        file.name.lowercase(Locale.ROOT).let {
            it.endsWith(".png") ||
                it.endsWith(".jpg") ||
                it.endsWith(".jpeg") ||
                it.endsWith(".gif") ||
                it.endsWith(".webp") ||
                it.endsWith(".bmp")
        }

/**
 * Prefers the thumbnail URL, then an existing local file, then the full URL; blank candidates are
 * skipped.
 */
internal fun nativeUploadThumbnailSource(file: NativeUploadFileInfo): String? {
    if (!nativeUploadIsImage(file)) return null
    return listOfNotNull(
        file.thumbnailUrl,
        file.file?.takeIf { it.exists() && it.isFile }?.absolutePath,
        file.url,
    ).firstOrNull { it.isNotBlank() }
}

/**
 * Same candidates as the thumbnail, but the full-size sources come first and the thumbnail is the
 * last resort.
 */
internal fun nativeUploadPreviewSource(file: NativeUploadFileInfo): String? {
    if (!nativeUploadIsImage(file)) return null
    return listOfNotNull(
        file.file?.takeIf { it.exists() && it.isFile }?.absolutePath,
        file.url,
        file.thumbnailUrl,
    ).firstOrNull { it.isNotBlank() }
}

internal fun nativeUploadCanPreviewImage(file: NativeUploadFileInfo): Boolean =
    file.status == NativeUploadFileStatus.Finished && nativeUploadPreviewSource(file) != null

/**
 * An existing local file wins; otherwise the URL goes through nativeUploadFileFromFileUrl and
 * counts only if that path exists.
 */
internal fun nativeUploadLocalOpenTarget(file: NativeUploadFileInfo): File? {
    file.file?.takeIf { it.exists() }?.let { return it }
    return file.url?.let(::nativeUploadFileFromFileUrl)?.takeIf { it.exists() }
}

internal fun nativeUploadCanOpen(file: NativeUploadFileInfo): Boolean =
    nativeUploadLocalOpenTarget(file) != null

internal suspend fun nativeUploadDownload(
    file: NativeUploadFileInfo,
    mode: NativeUploadDownloadMode,
    onDownload: (suspend (NativeUploadFileInfo) -> Boolean)?,
    onDownloadRequest: (suspend (NativeUploadDownloadRequest) -> Boolean)?,
) {
    // The request hands a callback the file's name and closures for choosing a target, saving,
    // opening and revealing, so it can run these steps itself.
    val request = NativeUploadDownloadRequest(
        file,
        file.name,
        { suggested: String -> nativeUploadChooseSaveFile(suggested) },
        { target: File -> nativeUploadSaveLocalFileAs(file, target) },
        { nativeUploadOpen(file) },
        { nativeUploadOpenContainingFolderDefault(file) },
    )
    // A callback only cancels the download by returning false.
    val allowed = onDownload?.invoke(file) != false
    if (!allowed) return
    // Runs only after onDownload has allowed the download, and a null callback allows it too.
    val requestAllowed = onDownloadRequest?.invoke(request) != false
    if (!requestAllowed) return
    // The built-in action runs only when neither callback refused.
    when (mode) {
        NativeUploadDownloadMode.Open -> nativeUploadOpen(file)
        NativeUploadDownloadMode.SaveAs -> nativeUploadSaveLocalFileAs(file, nativeUploadChooseSaveFile(file.name))
    }
}

internal fun nativeUploadOpen(file: NativeUploadFileInfo) {
    // Does nothing when the desktop API is unsupported or no local target exists, and any
    // exception from opening is dropped.
    runCatching {
        if (!Desktop.isDesktopSupported()) return
        nativeUploadLocalOpenTarget(file)?.let { Desktop.getDesktop().open(it) }
    }
}

internal suspend fun nativeUploadOpenContainingFolder(
    file: NativeUploadFileInfo,
    onOpenContainingFolder: (suspend (NativeUploadFileInfo) -> Boolean)? = null,
) {
    // A null callback counts as permission, so the default folder action runs.
    val allowed = onOpenContainingFolder?.invoke(file) != false
    if (allowed) {
        nativeUploadOpenContainingFolderDefault(file)
    }
}
