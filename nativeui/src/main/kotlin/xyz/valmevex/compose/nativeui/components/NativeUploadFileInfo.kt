/*
 * Describes one file entry in an upload list; defaults read the attached file once, at
 * construction.
 */
package xyz.valmevex.compose.nativeui.components

import java.io.File

data class NativeUploadFileInfo(
    val id: String = nativeUploadNextId(),
    val name: String,
    val status: NativeUploadFileStatus = NativeUploadFileStatus.Pending,
    val batchId: String? = null,
    val file: File? = null,
    val fullPath: String? = file?.let { "/${it.name}" },
    val size: Long? = file?.length(),
    val lastModified: Long? = file?.lastModified(),
    val percentage: Int? = if (status == NativeUploadFileStatus.Uploading) 0 else null,
    val transferredBytes: Long? = null,
    val speedBytesPerSecond: Long? = null,
    val etaMillis: Long? = null,
    val errorMessage: String? = null,
    val thumbnailUrl: String? = null,
    val type: String? = file?.let(::nativeUploadProbeType),
    val url: String? = null,
)
