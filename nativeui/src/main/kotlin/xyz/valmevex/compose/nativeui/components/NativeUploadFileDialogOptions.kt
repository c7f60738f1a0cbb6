/*
 * Settings for a native upload file dialog; only title is required, the rest default off or null.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeUploadFileDialogOptions(
    val title: String,
    val multiple: Boolean = false,
    val directory: Boolean = false,
    val accept: String? = null,
)
