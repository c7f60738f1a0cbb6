package xyz.valmevex.compose.nativeui.components

/**
 * Defaults derived from file, and the fresh id, are computed once at construction. copy() carries
 * the old values over, so replacing file or status leaves size, type, percentage and the rest
 * unchanged unless also passed.
 */
data class NativeUploadFileInfo(
    val id: String = nativeUploadNextId(),
    val name: String,
    val status: NativeUploadFileStatus = NativeUploadFileStatus.Pending,
    val batchId: String? = null,
    val file: NativeUploadPlatformFile? = null,
    val fullPath: String? = file?.let { nativeUploadPlatformFullPath(it) },
    val size: Long? = file?.let { nativeUploadPlatformSize(it) },
    val lastModified: Long? = file?.let { nativeUploadPlatformLastModified(it) },
    /** Starts at 0 when [status] is [NativeUploadFileStatus.Uploading]; otherwise null by default. */
    val percentage: Int? = if (status == NativeUploadFileStatus.Uploading) 0 else null,
    val transferredBytes: Long? = null,
    /** Upload speed in bytes per second. */
    val speedBytesPerSecond: Long? = null,
    /** Estimated time left in milliseconds. */
    val etaMillis: Long? = null,
    val errorMessage: String? = null,
    val thumbnailUrl: String? = null,
    val type: String? = file?.let { nativeUploadPlatformContentType(it) },
    val url: String? = null,
)
