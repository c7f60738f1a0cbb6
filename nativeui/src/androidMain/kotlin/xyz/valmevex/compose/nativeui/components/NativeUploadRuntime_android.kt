/*
 * Android side of the upload component. It launches the system document picker, turns the content
 * URIs it returns into platform file records, opens files with a view intent, and saves their
 * bytes into a Downloads subfolder. A process-wide bridge holds the application context. Choosing,
 * opening and saving quietly do nothing, or return null or false, until NativeAndroidUploadBridge
 * has run. Picker results are matched to their callers through a synchronized map of callbacks
 * keyed by request id: register first, then complete once. Drag and drop reports no files here.
 */
package xyz.valmevex.compose.nativeui.components

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.compose.ui.draganddrop.DragAndDropEvent
import java.io.File
import java.lang.ref.WeakReference
import java.net.URI
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

private val NativeAndroidUploadExtraRequestId = "nativeui.upload.request_id"
private val NativeAndroidUploadExtraTitle = "nativeui.upload.title"
private val NativeAndroidUploadExtraMultiple = "nativeui.upload.multiple"
private val NativeAndroidUploadExtraDirectory = "nativeui.upload.directory"
private val NativeAndroidUploadExtraAccept = "nativeui.upload.accept"
private const val NativeAndroidUploadPickerRequestCode = 21840
/**
 * Subfolder name used by both save paths: under the public Downloads on Q and later, and under the
 * app's own downloads directory before that.
 */
private const val NativeAndroidUploadDownloadDirectory = "NativeUI"

/**
 * Because incrementAndGet runs before use, the first id handed out is 2401. The atomic counter
 * keeps ids distinct across threads.
 */
private val nativeAndroidUploadNextRequestId = AtomicInteger(2400)
/**
 * The LinkedHashMap is not thread-safe, so every read and write happens inside synchronized on the
 * map itself.
 */
private val nativeAndroidUploadPendingCallbacks = LinkedHashMap<Int, (List<NativeUploadPlatformFile>) -> Unit>()
/**
 * Holds the most recently created bridge, since each call to NativeAndroidUploadBridge replaces
 * it.
 */
internal var nativeAndroidUploadBridge: NativeAndroidUploadBridgeState? = null

/**
 * Keeps the application context, or the given one when that is null, for long-lived use. The
 * activity, set only when the context is an Activity, is held weakly so the bridge does not keep
 * it alive.
 */
fun NativeAndroidUploadBridge(context: Context): NativeAndroidUploadHandle {
    val appContext = context.applicationContext ?: context
    return NativeAndroidUploadBridgeState(
        appContext = appContext,
        activity = (context as? Activity)?.let(::WeakReference),
    ).also { nativeAndroidUploadBridge = it }.let(::NativeAndroidUploadHandle)
}

/**
 * Synchronous choosing is not available here and always yields null; selection goes through
 * nativeUploadChooseFilesAsync.
 */
actual fun nativeUploadChooseFiles(
    title: String,
    multiple: Boolean,
    directory: Boolean,
    accept: String?,
): List<NativeUploadPlatformFile>? = null

actual fun nativeUploadChooseFilesAsync(
    title: String,
    multiple: Boolean,
    directory: Boolean,
    accept: String?,
    onSelected: (List<NativeUploadPlatformFile>?) -> Unit,
) {
    val bridge = nativeAndroidUploadBridge
    // With no bridge the callback still fires, with null, so callers are never left waiting.
    if (bridge == null) {
        onSelected(null)
        return
    }
    bridge.chooseFiles(
        title = title,
        multiple = multiple,
        directory = directory,
        accept = accept,
        onSelected = onSelected,
    )
}

/**
 * The directory and drop flags are ignored, and each raw file maps to exactly one entry. A null
 * fullPath with a blank name gives a relativePath of just "/".
 */
actual fun nativeUploadExpandFiles(
    rawFiles: List<NativeUploadPlatformFile>,
    directory: Boolean,
    allowDirectoryDrop: Boolean,
    fromDrop: Boolean,
): List<NativeUploadSelectedFile> =
    rawFiles.map { file ->
        NativeUploadSelectedFile(
            file = file,
            relativePath = nativeUploadPlatformFullPath(file) ?: "/" + nativeUploadPlatformName(file),
        )
    }

@Suppress("UNUSED_PARAMETER")
actual fun DragAndDropEvent.nativeUploadHasDroppedFiles(): Boolean = false

@Suppress("UNUSED_PARAMETER")
actual fun DragAndDropEvent.nativeUploadReadDroppedFiles(): List<NativeUploadPlatformFile> = emptyList()

actual fun nativeUploadPlatformName(file: NativeUploadPlatformFile): String = file.name

/**
 * For example, fullPath null and name "a.txt" give "/a.txt"; a blank name gives null.
 */
actual fun nativeUploadPlatformFullPath(file: NativeUploadPlatformFile): String? =
    file.fullPath ?: file.name.takeIf(String::isNotBlank)?.let { "/$it" }

actual fun nativeUploadPlatformSize(file: NativeUploadPlatformFile): Long? = file.size

actual fun nativeUploadPlatformLastModified(file: NativeUploadPlatformFile): Long? = file.lastModified

actual fun nativeUploadPlatformContentType(file: NativeUploadPlatformFile): String? = file.type

/**
 * Precedence is uri, then localPath, then fullPath, then name, so two picks of the same content
 * URI produce the same key.
 */
actual fun nativeUploadPlatformStableKey(file: NativeUploadPlatformFile): String =
    file.uri ?: file.localPath ?: file.fullPath ?: file.name

actual fun nativeUploadPlatformPreviewSource(file: NativeUploadPlatformFile): String? =
    file.previewSource ?: file.uri ?: file.localPath

actual fun nativeUploadPlatformCanOpen(file: NativeUploadFileInfo): Boolean =
    nativeAndroidUploadViewUri(file) != null

actual fun nativeUploadPlatformOpen(file: NativeUploadFileInfo) {
    val bridge = nativeAndroidUploadBridge ?: return
    val target = nativeAndroidUploadViewUri(file) ?: return
    // Errors such as no app handling the MIME type are swallowed by runCatching, and the call then
    // does nothing.
    runCatching {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(target.uri, target.mimeType)
            // NEW_TASK is required because the activity is started from the application context.
            // The read grant lets the viewer open a content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        bridge.appContext.startActivity(intent)
    }
}

@Suppress("UNUSED_PARAMETER")
actual fun nativeUploadPlatformOpenContainingFolder(file: NativeUploadFileInfo) {
    // No-op on Android.
}

/**
 * No dialog is shown. Only the name is carried, with blank replaced by "download", and the save
 * call picks the location.
 */
actual fun nativeUploadChooseSaveFile(suggestedFileName: String): NativeUploadPlatformFile? =
    NativeUploadPlatformFile(
        name = suggestedFileName.ifBlank { "download" },
    )

actual fun nativeUploadSaveLocalFileAs(
    file: NativeUploadFileInfo,
    target: NativeUploadPlatformFile?,
): Boolean {
    val bridge = nativeAndroidUploadBridge ?: return false
    // Returns false when there is no bridge or the source bytes cannot be read; the whole file is
    // loaded into memory.
    val bytes = nativeAndroidUploadReadLocalBytes(bridge.appContext.contentResolver, file) ?: return false
    val fileName = nativeAndroidUploadDownloadName(
        suggestedName = target?.name ?: file.name,
        file = file,
        bytes = bytes,
    )
    val mimeType = nativeAndroidUploadDownloadMimeType(fileName, file)
    // From Q the file goes into the shared Downloads collection through MediaStore; earlier
    // versions write to app-specific storage instead.
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        nativeAndroidUploadSaveToMediaStore(
            resolver = bridge.appContext.contentResolver,
            bytes = bytes,
            fileName = fileName,
            mimeType = mimeType,
        )
    } else {
        nativeAndroidUploadSaveToAppDownloads(bridge.appContext, bytes, fileName)
    }
}

/**
 * The source is the platform file's uri, otherwise a url with a content, http or https scheme;
 * file URLs and bare paths give null. Directory types are also rejected.
 */
private fun nativeAndroidUploadViewUri(file: NativeUploadFileInfo): NativeAndroidUploadViewTarget? {
    val sourceUri = file.file?.uri?.takeIf(String::isNotBlank)
        ?: file.url?.takeIf {
            it.startsWith("content:", ignoreCase = true) ||
                it.startsWith("http://", ignoreCase = true) ||
                it.startsWith("https://", ignoreCase = true)
        }
        ?: return null
    val uri = runCatching { Uri.parse(sourceUri) }.getOrNull() ?: return null
    val mimeType = nativeAndroidUploadDownloadMimeType(file.name, file)
    if (mimeType == DocumentsContract.Document.MIME_TYPE_DIR) return null
    return NativeAndroidUploadViewTarget(uri = uri, mimeType = mimeType)
}

private fun nativeAndroidUploadReadLocalBytes(
    resolver: ContentResolver,
    file: NativeUploadFileInfo,
): ByteArray? {
    (file.file?.uri ?: file.url?.takeIf { it.startsWith("content:", ignoreCase = true) })
        ?.takeIf(String::isNotBlank)?.let { uriText ->
            val uri = runCatching { Uri.parse(uriText) }.getOrNull() ?: return null
            // Once a non-blank content URI is present, its result is returned directly, so a
            // failed stream gives null without trying the local-path branch.
            return runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        }
    // Path order: localPath, then a file: URL converted through java.net.URI, then any url that is
    // not http or https, taken as a raw path.
    val path = file.file?.localPath
        ?: file.url?.takeIf { it.startsWith("file:", ignoreCase = true) }
            ?.let { runCatching { File(URI(it)).absolutePath }.getOrNull() }
        ?: file.url?.takeUnless {
            it.startsWith("http://", ignoreCase = true) || it.startsWith("https://", ignoreCase = true)
        }
    if (path != null) {
        val localFile = File(path)
        if (localFile.exists() && localFile.isFile) {
            return runCatching { localFile.readBytes() }.getOrNull()
        }
    }
    return null
}

private fun nativeAndroidUploadDownloadName(
    suggestedName: String,
    file: NativeUploadFileInfo,
    bytes: ByteArray,
): String {
    val cleaned = (
        Uri.decode(
            suggestedName.substringBefore('?').substringBefore('#').substringAfterLast('/'),
        ) ?: ""
        ).replace(Regex("""[\\/:*?"<>|]"""), "_").trim()
    // A blank result gets a timestamped name such as "download-<millis>".
    val name = cleaned.ifBlank { "download-${System.currentTimeMillis()}" }
    // A name that already has an extension is returned unchanged.
    if (name.substringAfterLast('.', "").isNotBlank()) return name
    val extension = nativeAndroidUploadExtension(file, bytes)
    return if (extension.isBlank()) name else "$name.$extension"
}

/**
 * Order: the info's type, then the platform file's type, then a lookup by extension, then
 * application/octet-stream.
 */
private fun nativeAndroidUploadDownloadMimeType(
    fileName: String,
    file: NativeUploadFileInfo,
): String =
    file.type
        ?: file.file?.type
        ?: fileName.substringAfterLast('.', "").takeIf(String::isNotBlank)?.let { extension ->
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.ROOT))
        }
        ?: "application/octet-stream"

private fun nativeAndroidUploadExtension(
    file: NativeUploadFileInfo,
    bytes: ByteArray,
): String {
    // The MIME type is derived from file.name, not the cleaned download name.
    val mimeType = nativeAndroidUploadDownloadMimeType(file.name, file)
    MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.let { return it }
    // Used only when MimeTypeMap has no extension for that type. Leading bytes are compared in
    // order and the first match wins; no match gives "" and no extension is appended.
    return when {
        bytes.size >= 8 &&
            bytes[0] == 0x89.toByte() &&
            bytes[1] == 0x50.toByte() &&
            bytes[2] == 0x4E.toByte() &&
            bytes[3] == 0x47.toByte() -> "png"
        bytes.size >= 3 &&
            bytes[0] == 0xFF.toByte() &&
            bytes[1] == 0xD8.toByte() &&
            bytes[2] == 0xFF.toByte() -> "jpg"
        bytes.size >= 6 &&
            bytes[0] == 'G'.code.toByte() &&
            bytes[1] == 'I'.code.toByte() &&
            bytes[2] == 'F'.code.toByte() -> "gif"
        bytes.size >= 4 &&
            bytes[0] == '%'.code.toByte() &&
            bytes[1] == 'P'.code.toByte() &&
            bytes[2] == 'D'.code.toByte() &&
            bytes[3] == 'F'.code.toByte() -> "pdf"
        else -> ""
    }
}

private fun nativeAndroidUploadSaveToMediaStore(
    resolver: ContentResolver,
    bytes: ByteArray,
    fileName: String,
    mimeType: String,
): Boolean {
    // Repeated here because MediaStore.Downloads and IS_PENDING need API 29.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) return false
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        put(
            MediaStore.MediaColumns.RELATIVE_PATH,
            Environment.DIRECTORY_DOWNLOADS + "/$NativeAndroidUploadDownloadDirectory",
        )
        // While IS_PENDING is 1 the entry is hidden from other apps; it is cleared once the bytes
        // are written.
        put(MediaStore.MediaColumns.IS_PENDING, 1)
    }
    val uri = resolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
        ?: return false
    return runCatching {
        resolver.openOutputStream(uri)?.use { output ->
            output.write(bytes)
        } ?: return false
        values.clear()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        true
    }.getOrElse {
        runCatching { resolver.delete(uri, null, null) }
        false
    }
}

private fun nativeAndroidUploadSaveToAppDownloads(
    context: Context,
    bytes: ByteArray,
    fileName: String,
): Boolean {
    // getExternalFilesDir returns null when external storage is unavailable, so internal filesDir
    // is used instead.
    val directory = File(
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir,
        NativeAndroidUploadDownloadDirectory,
    )
    // The name is chosen before mkdirs. If the directory does not exist yet, nothing exists in it
    // and the plain name is kept.
    val target = nativeAndroidUploadUniqueFile(directory, fileName)
    return runCatching {
        directory.mkdirs()
        target.writeBytes(bytes)
        true
    }.getOrDefault(false)
}

/**
 * If "a.pdf" exists, this tries "a-1.pdf", then "a-2.pdf". For ".env" the base is blank, so after
 * ".env" it tries "download-1.env".
 */
private fun nativeAndroidUploadUniqueFile(directory: File, fileName: String): File {
    val fileBase = fileName.substringBeforeLast('.', fileName).ifBlank { "download" }
    val extension = fileName.substringAfterLast('.', "").takeIf(String::isNotBlank)
    var target = File(directory, fileName)
    var index = 1
    while (target.exists()) {
        val nextName = if (extension != null) {
            "$fileBase-$index.$extension"
        } else {
            "$fileBase-$index"
        }
        target = File(directory, nextName)
        index += 1
    }
    return target
}

/**
 * Null until a bridge exists.
 */
fun nativeAndroidUploadContentResolver(): ContentResolver? =
    nativeAndroidUploadBridge?.appContext?.contentResolver

internal fun nativeAndroidUploadRegisterCallback(
    callback: (List<NativeUploadPlatformFile>) -> Unit,
): Int {
    // The returned id must come back to nativeAndroidUploadComplete; the callback stays in the map
    // until then.
    val requestId = nativeAndroidUploadNextRequestId.incrementAndGet()
    synchronized(nativeAndroidUploadPendingCallbacks) {
        nativeAndroidUploadPendingCallbacks[requestId] = callback
    }
    return requestId
}

internal fun nativeAndroidUploadComplete(requestId: Int, files: List<NativeUploadPlatformFile>) {
    // The entry is removed under the lock and invoked outside it. An unknown or already completed
    // id is ignored, so each callback fires at most once.
    val callback = synchronized(nativeAndroidUploadPendingCallbacks) {
        nativeAndroidUploadPendingCallbacks.remove(requestId)
    } ?: return
    callback(files)
}

internal fun nativeAndroidUploadCreatePickerIntent(
    title: String,
    multiple: Boolean,
    directory: Boolean,
    accept: String?,
): Intent {
    if (directory) {
        // The tree picker ignores multiple and accept. The prefix grant extends access to the
        // documents under the chosen tree.
        return Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            putExtra(Intent.EXTRA_TITLE, title)
            addFlags(nativeAndroidUploadReadFlags(directory = true))
        }
    }
    val mimeTypes = nativeAndroidUploadMimeTypes(accept)
    return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        // One type goes straight into type. Several share a wildcard here, and the full list goes
        // in EXTRA_MIME_TYPES.
        type = nativeAndroidUploadPrimaryMimeType(mimeTypes)
        putExtra(Intent.EXTRA_TITLE, title)
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        if (mimeTypes.size > 1) {
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        }
        addFlags(nativeAndroidUploadReadFlags(directory = false))
    }
}

internal fun nativeAndroidUploadReadSelection(
    resolver: ContentResolver,
    data: Intent,
    directory: Boolean,
): List<NativeUploadPlatformFile>? {
    // Multi-selections arrive in clipData. data.data is added only when the clip gave nothing, so
    // a URI present in both is not listed twice.
    val uris = buildList {
        val clip = data.clipData
        if (clip != null) {
            for (index in 0 until clip.itemCount) {
                clip.getItemAt(index).uri?.let(::add)
            }
        }
        data.data?.let { data ->
            if (isEmpty()) {
                add(data)
            }
        }
    }
    uris.forEach { uri ->
        runCatching {
            // takePersistableUriPermission accepts only read and write bits. Failures, for example
            // a URI that is not persistable, are ignored per URI.
            val modeFlags = nativeAndroidUploadPersistableModeFlags(data.flags)
            if (modeFlags != 0) {
                resolver.takePersistableUriPermission(uri, modeFlags)
            }
        }
    }
    // An empty selection returns null, the same result as a cancel.
    return uris.map { uri -> nativeAndroidUploadPlatformFile(resolver, uri, directory) }
        .takeIf { it.isNotEmpty() }
}

private fun nativeAndroidUploadPlatformFile(
    resolver: ContentResolver,
    uri: Uri,
    directory: Boolean,
): NativeUploadPlatformFile {
    // A tree URI is turned into the document URI of its root so that the query returns the
    // folder's display name; if that fails, the tree URI is used.
    val metadataUri = if (directory) {
        runCatching {
            DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
        }.getOrNull() ?: uri
    } else {
        uri
    }
    val metadata = nativeAndroidUploadQueryOpenableMeta(resolver, metadataUri)
    val name = metadata.name
        ?: uri.lastPathSegment?.substringAfterLast('/')
        ?: if (directory) "directory" else "file"
    val uriText = uri.toString()
    // fullPath is only "/name"; no folder structure is rebuilt. The URI doubles as the preview
    // source.
    return NativeUploadPlatformFile(
        name = name,
        size = metadata.size,
        type = if (directory) {
            DocumentsContract.Document.MIME_TYPE_DIR
        } else {
            resolver.getType(uri)
        },
        fullPath = "/$name",
        localPath = null,
        uri = uriText,
        previewSource = uriText,
    )
}

private fun nativeAndroidUploadQueryOpenableMeta(
    resolver: ContentResolver,
    uri: Uri,
): NativeAndroidUploadOpenableMeta {
    // A failed query or a null cursor gives empty metadata. use closes the cursor on every path.
    val cursor: Cursor = runCatching {
        resolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
            null,
            null,
            null,
        )
    }.getOrNull() ?: return NativeAndroidUploadOpenableMeta()
    cursor.use {
        if (!cursor.moveToFirst()) return NativeAndroidUploadOpenableMeta()
        return NativeAndroidUploadOpenableMeta(
            name = cursor.nativeAndroidUploadString(OpenableColumns.DISPLAY_NAME),
            size = cursor.nativeAndroidUploadLong(OpenableColumns.SIZE),
        )
    }
}

private fun Cursor.nativeAndroidUploadString(columnName: String): String? {
    val index = getColumnIndex(columnName)
    // A missing column gives null rather than an exception.
    return if (index < 0) null else runCatching { getString(index) }.getOrNull()
}

private fun Cursor.nativeAndroidUploadLong(columnName: String): Long? {
    val index = getColumnIndex(columnName)
    // The isNull check keeps an unknown size as null; getLong would report 0.
    return if (index < 0 || isNull(index)) null else runCatching { getLong(index) }.getOrNull()
}

private fun nativeAndroidUploadReadFlags(directory: Boolean): Int {
    // The persistable grant on the picker intent is what makes the later
    // takePersistableUriPermission possible.
    val base = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
    return if (directory) base or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION else base
}

private fun nativeAndroidUploadPersistableModeFlags(flags: Int): Int =
    flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

private fun nativeAndroidUploadPrimaryMimeType(mimeTypes: List<String>): String =
    when {
        mimeTypes.isEmpty() -> "*/*"
        mimeTypes.size == 1 -> mimeTypes.first()
        mimeTypes.all { it.substringBefore('/') == mimeTypes.first().substringBefore('/') } ->
            "${mimeTypes.first().substringBefore('/')}/*"
        else -> "*/*"
    }

private fun nativeAndroidUploadMimeTypes(accept: String?): List<String> {
    if (accept.isNullOrBlank()) return emptyList()
    val mapper = MimeTypeMap.getSingleton()
    return accept.split(',')
        .mapNotNull { raw ->
            val value = raw.trim().lowercase(Locale.ROOT)
            when {
                value.isBlank() -> null
                value.startsWith(".") -> mapper.getMimeTypeFromExtension(value.removePrefix("."))
                value.contains("/") -> value
                else -> null
            }
        }
        .distinct()
}
