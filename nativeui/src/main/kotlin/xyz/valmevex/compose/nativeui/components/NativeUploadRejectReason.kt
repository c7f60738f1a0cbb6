/*
 * Names five reasons a selected file may be rejected from upload.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeUploadRejectReason {
    Accept,
    MaxSize,
    MaxCount,
    Duplicate,
    BeforeUpload,
}
