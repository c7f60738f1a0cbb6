/*
 * Internal pairing of a picked File with a separately kept full-path string.
 */
package xyz.valmevex.compose.nativeui.components

import java.io.File

internal data class NativeUploadSelectedFile(
    val file: File,
    val fullPath: String,
)
