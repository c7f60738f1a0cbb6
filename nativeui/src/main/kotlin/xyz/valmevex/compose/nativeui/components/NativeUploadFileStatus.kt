/*
 * Lifecycle states of an upload entry; Pending is the default for new entries.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeUploadFileStatus {
    Pending,
    Uploading,
    Error,
    Finished,
    Removed,
}
