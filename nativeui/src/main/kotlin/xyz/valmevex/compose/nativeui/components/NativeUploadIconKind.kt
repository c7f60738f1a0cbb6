/*
 * Lists ten icon kinds for upload components, visible only within this module.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeUploadIconKind {
    Attach, Document, Image, Trash, Cancel, Retry, Download, Folder, Eye, Plus,
}
