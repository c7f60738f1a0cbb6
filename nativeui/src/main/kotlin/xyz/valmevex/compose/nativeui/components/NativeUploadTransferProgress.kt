/*
 * Snapshot of transfer progress; every field defaults to null, so callers fill only what they
 * know.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadTransferProgress(
    val percent: Int? = null,
    val transferredBytes: Long? = null,
    val totalBytes: Long? = null,
    val speedBytesPerSecond: Long? = null,
    val etaMillis: Long? = null,
)
